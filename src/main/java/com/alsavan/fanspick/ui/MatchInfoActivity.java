/*
 * Shows the current game's fixture: team names, venue, kick-off time, entry deadline and the two
 * team shirts, all read once in onCreate from DataModel's game data. A "postponed" game state
 * replaces the kick-off text and hides the deadline. The shirt images are looked up by name from
 * the team ids.
 */
package com.alsavan.fanspick.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.objects.Fixture;
import com.alsavan.library.tools.DateFormats;

/**
 * This class is used to display information about the current games fixture. This fixture information is found
 * inside the Game object.
 */
public class MatchInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matchinfo_ui);
        setupActionBar("Match info");

        TextView fixtureDate = (TextView) findViewById(R.id.fixture_date_kickoff);
        TextView fixtureDeadline = (TextView) findViewById(R.id.fixture_deadline);

        TextView fixtureHomeTeam = (TextView) findViewById(R.id.fixture_home_team);
        TextView fixtureAwayTeam = (TextView) findViewById(R.id.fixture_away_team);

        TextView fixtureVenue = (TextView) findViewById(R.id.fixture_venue);

        ImageView fixtureHomeShirt = (ImageView) findViewById(R.id.team_home_shirt);
        ImageView fixtureAwayShirt = (ImageView) findViewById(R.id.team_away_shirt);

        Fixture currentFixture = DataModel.getInstance().getGameData().getFixture();

        fixtureHomeTeam.setText(DataModel.getInstance().getTeamNameById(currentFixture.getHomeId()));
        fixtureAwayTeam.setText(DataModel.getInstance().getTeamNameById(currentFixture.getAwayId()));

        fixtureVenue.setText(currentFixture.getVenue());

        String kickOffDate = DataModel.getInstance().getKickOffDate();
        // The stored kick-off string is in "dd/MM/yyyy HH:mm:ss" and is converted to "dd MMM yyyy
        // HH:mm" for display.
        String kickOffFormatted = DateFormats.dateFormat("dd/MM/yyyy HH:mm:ss", "dd MMM yyyy HH:mm", kickOffDate);

        // The state is compared exactly with "postponed", so the check is case-sensitive.
        if (DataModel.getInstance().getGameData().getGameState().equals("postponed")) {
            fixtureDate.setText("MATCH POSTPONED");
        } else {
            fixtureDate.setText("KICK OFF: " + kickOffFormatted);
        }

        String homeShirt = currentFixture.getHomeId() + "_" + "shirt_of";
        // The drawable name is the team id plus "_shirt_of", e.g. id 7 gives "7_shirt_of";
        // getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
        // leaves the view without a background.
        final int homeId = getResources().getIdentifier(homeShirt, "drawable", this.getPackageName());
        fixtureHomeShirt.setBackgroundResource(homeId);

        String awayShirt = currentFixture.getAwayId() + "_" + "shirt_of";
        final int awayId = getResources().getIdentifier(awayShirt, "drawable", this.getPackageName());
        fixtureAwayShirt.setBackgroundResource(awayId);

        int shirtHeight = getResources().getDimensionPixelOffset(R.dimen.match_info_shirt_height);
        int shirtWidth = getResources().getDimensionPixelOffset(R.dimen.match_info_shirt_width);

        // One LayoutParams object with the fixed pixel size from the dimens resources is applied
        // to both shirts, so they always match in size.
        LinearLayout.LayoutParams shirtParams = new LinearLayout.LayoutParams(shirtWidth, shirtHeight);
        fixtureAwayShirt.setLayoutParams(shirtParams);
        fixtureHomeShirt.setLayoutParams(shirtParams);

        String deadline = DateFormats.getTimeHourBeforeFromDate("dd/MM/yyyy HH:mm:ss", kickOffDate);
        //splits the deadline into hour and minute
        String deadlineTime = null;
        // Index 1 holds the minutes, so the string must contain a colon; a one-digit minute is
        // padded, e.g. "14:5" becomes "14:05", while "14:30" is used as it is.
        String deadlineSplit[] = deadline.split(":");

        //tests to see if the minute value only holds a single digit and if so adds a zero before it
        if (deadlineSplit[1].length() == 1) {
            deadlineTime = deadlineSplit[0] + ":0" + deadlineSplit[1];
        } else {
            deadlineTime = deadline;
        }

        String deadlineString = getString(R.string.deadline_changes, deadlineTime);

        if (DataModel.getInstance().getGameData().getGameState().equals("postponed")) {
            // INVISIBLE keeps the deadline's space in the layout, so the other views do not move.
            fixtureDeadline.setVisibility(View.INVISIBLE);
        } else {
            fixtureDeadline.setText(deadlineString);
        }
    }
}
