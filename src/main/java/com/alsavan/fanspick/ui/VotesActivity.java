/*
 * Shows a votes page in a WebView with JavaScript enabled and registers itself as DataModel's
 * current activity. The address combines the user's chosen league and team with the current
 * fixture's id, all read from DataModel.
 */
package com.alsavan.fanspick.ui;

import android.os.Bundle;
import android.webkit.WebView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.library.tools.Log;

public class VotesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_ui);
        DataModel.getInstance().setCurrentActivity(this, VotesActivity.class);

        // Sets up the action bar
        setupActionBar(getString(R.string.votes));

        WebView eventsView = (WebView) findViewById(R.id.webview);
        eventsView.setPadding(0, 0, 0, 0);
        eventsView.getSettings().setJavaScriptEnabled(true);
        eventsView.setBackgroundColor(getResources().getColor(R.color.status_bar_menu_primarydark_alpha));

        String leagueId = DataModel.getInstance().getUserData().getChoosenLeagueId();
        String fixtureId = DataModel.getInstance().getGameData().getFixture().getOptaId();
        String teamId = DataModel.getInstance().getUserData().getChoosenTeamId();

        // For league 3, fixture 99 and team 12, the query becomes
        // "leagueId=3&fixtureId=99&teamId=12" after VOTES_URL.
        String votesUrl = Values.VOTES_URL + "leagueId=" + leagueId
                + "&fixtureId=" + fixtureId + "&teamId=" + teamId;

        Log.d("VotesActivity", votesUrl);
        eventsView.loadUrl(votesUrl);

    }

}
