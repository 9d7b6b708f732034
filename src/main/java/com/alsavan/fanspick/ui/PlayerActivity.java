/*
 * Shows a player's profile page in a WebView. The page address combines the player id from the
 * launching intent with the user's chosen league and season, both read from the shared DataModel,
 * and the page loads only when the intent carries a player id.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.library.tools.Log;

public class PlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ui);
        setupActionBar(getString(R.string.player_profile));

        Intent intent = getIntent();
        String playerId = intent.getStringExtra(Values.PLAYERID);

        WebView webView = (WebView) findViewById(R.id.webview);
        // A transparent background lets the layout behind the page show through, and the software
        // layer type renders this view without hardware acceleration.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setJavaScriptEnabled(true);

        // The values are appended as they are, so player 7, league 3 and season 2 give
        // "playerId=7&leagueId=3&seasonId=2" after PLAYER_PROFILE_URL.
        String url = Values.PLAYER_PROFILE_URL + "playerId=" + playerId + "&leagueId=" +
                DataModel.getInstance().getUserData().getChoosenLeagueId() + "&seasonId=" +
                DataModel.getInstance().getUserData().getSeasonId();

        Log.d("PlayerActivity", "player prpfile url " + url);

        // The URL is built and logged even when the extra is missing, in which case it contains
        // "null" and is not loaded.
        if (playerId != null) {
            webView.loadUrl(url);
        }
    }

}
