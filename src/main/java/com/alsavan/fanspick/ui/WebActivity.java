/*
 * Shows a fixed web page chosen by the WEBVIEW_TYPE extra, under an action bar titled from the
 * WEBVIEW_ACTIONTITLE extra. Terms and about map to fixed URLs in Values, and the page is zoomed
 * to fit the screen width with JavaScript enabled.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.Values;

public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ui);

        // Gets the extras
        Intent intent = getIntent();
        String webView = intent.getStringExtra(Values.WEBVIEW_TYPE);
        String title = intent.getStringExtra(Values.WEBVIEW_ACTIONTITLE);

        // Setup action bar
        setupActionBar(title);

        WebView webview = (WebView) findViewById(R.id.webview);
        String url = null;

        // Setup webview
        WebSettings webSettings = webview.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        // A switch on a String compares with equals(). "webview_support" and any value not listed
        // leave url as null before loadUrl.
        switch (webView) {
            case "webview_support":
                break;
            case "webview_terms":
                url = Values.TERMS_URL;
                break;
            case "webview_about":
                url = Values.ABOUT_URL;
                break;
        }
        webview.loadUrl(url);
    }

}
