/*
 * Shows a full-screen sponsor banner with the action bar hidden; Picasso loads the image from the
 * sponsor held in DataModel. When the sponsor has a banner URL, tapping the banner creates a
 * WebView for that URL and appends it to the layout.
 */
package com.alsavan.fanspick.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.squareup.picasso.Picasso;

/**
 * Sponsor Activity will be used to show a full screen ad
 */
public class SponsorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sponsor_ui);

        // Hide the action bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        //Setup the picasso image here
        ImageView sponsorBanner = (ImageView) findViewById(R.id.sponsor_image);
        // fit() waits until the ImageView has been laid out and resizes the image to its measured
        // size. centerCrop() then fills the view and crops whatever overflows.
        Picasso.with(getBaseContext()).load(DataModel.getInstance().getSponsor().getLargeBannerName()).fit().centerCrop().into(sponsorBanner);

        sponsorBanner.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Each tap with a non-null URL creates and adds another WebView, and earlier ones
                // stay in the layout.
                if (DataModel.getInstance().getSponsor().getBannerUrl() != null){
                    LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
                    WebView webview = new WebView(SponsorActivity.this);
                    WebSettings webSettings = webview.getSettings();
                    // Wide viewport together with overview mode zooms the page out so its full
                    // width fits the screen.
                    webSettings.setUseWideViewPort(true);
                    webSettings.setLoadWithOverviewMode(true);
                    webview.loadUrl(DataModel.getInstance().getSponsor().getBannerUrl());
                    layout.addView(webview);
                }
            }
        });
    }
}
