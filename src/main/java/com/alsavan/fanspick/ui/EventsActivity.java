/*
 * Shows a web page for the current game in a WebView, loading Values.STATS_URL with query
 * parameters read from DataModel.
 */
package com.alsavan.fanspick.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.library.tools.Log;

public class EventsActivity extends BaseActivity {

    private String TAG = "EventsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ui);
        // Registers itself as the current activity in DataModel before building the view.
        DataModel.getInstance().setCurrentActivity(EventsActivity.this, EventsActivity.class);
        final Intent i = getIntent();

        // The action-bar title comes from the launching Intent; a missing extra yields null.
        final String actionTitle = i.getStringExtra(Values.WEBVIEW_ACTIONTITLE);
        setupActionBar(actionTitle);

        WebView eventsView = (WebView) findViewById(R.id.webview);
        eventsView.setPadding(0, 0, 0, 0);
        eventsView.getSettings().setJavaScriptEnabled(true);
        eventsView.setBackgroundColor(getResources().getColor(R.color.status_bar_menu_primarydark_alpha));

        String leagueId = DataModel.getInstance().getUserData().getChoosenLeagueId();
        String fixtureId = DataModel.getInstance().getGameData().getFixture().getOptaId();
        // Parameters are appended in a fixed order (leagueId, fixtureId, userId, teamId), each
        // inserted as DataModel returns it with no URL encoding.
        String url = Values.STATS_URL + "leagueId=" + leagueId + "&fixtureId=" + fixtureId + "&userId=" + DataModel.getInstance().getUserId() + "&teamId=" + DataModel.getInstance().getUserData().getChoosenTeamId();
        Log.d(TAG, "events url " + url);

        eventsView.loadUrl(url);
    }
}
