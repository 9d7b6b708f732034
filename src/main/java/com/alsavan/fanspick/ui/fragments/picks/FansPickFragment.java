/*
 * Shows the fans' picked team on a pitch with percentage ring charts for a match, choosing one of
 * two layouts by the game state that DataModel holds when the view is created. The pre-match
 * layout shows the predicted pick, or an overlay with a kick-off countdown before a pick exists.
 * The post-match and live layout puts a pre tab and a live tab over a ViewFlipper, and its two
 * listeners swap which team is drawn on the one shared pitch. While the page is visible,
 * setUserVisibleHint starts a refresh cycle: an updateCalls task sends an API request, its
 * observer calls updateFanspickData, which redraws on the UI thread and arms a one-minute
 * CountDownTimer whose end starts the next task. mLiveTeam holds the team last loaded for drawing,
 * and mTimerRunning lets updateCalls send a request only when no wait is running; hiding the page
 * cancels the wait.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.ChartsUI.DecoView;
import com.alsavan.library.ui.ChartsUI.charts.SeriesItem;
import com.alsavan.library.ui.ChartsUI.events.DecoEvent;
import com.alsavan.library.ui.TextUI.CustomTextView;

public class FansPickFragment extends PitchFragment
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Task codes passed to updateCalls and setupFanspickUpdate; setUserVisibleHint passes the same
     * values as the literals 1 and 2.
     */
    private final int PRE_FANSPICK_UPDATE = 1;
    private final int LIVE_FANSPICK_UPDATE = 2;

    private static FansPickFragment f;
    private Boolean firstOpened = true;
    private ViewFlipper mPitchFlipper;
    private RelativeLayout mLivePitchButton;
    private RelativeLayout mPrePitchButton;
    private DecoView mChartView;
    private TextView mPercentageView;
    private RelativeLayout mPercentageLayout;
    private TextView mPickDescription;
    private LinearLayout mPitchOverlay;
    /**
     * The one-minute refresh wait armed by setupFanspickUpdate; setUserVisibleHint cancels it and
     * sets it to null when the page is hidden.
     */
    CountDownTimer mTimer;

    public static FansPickFragment newInstance()
    {
        FansPickFragment f = new FansPickFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mInflater = inflater;

        // The state string picks both the layout and the setup method, and each setup method looks
        // up views by id in the layout inflated just before it, so each case must pair a layout
        // with its own method. lineup_announced and any unknown state get the pre-match view; a
        // null state would throw NullPointerException, since a switch on a String calls its
        // hashCode.
        switch (DataModel.getInstance().getGameData().getGameState()) {
            case "post_match":
                mPitchView = inflater.inflate(R.layout.fanspick_post_fragment, container, false);
                setupFansPickPost();
                break;
            case "pre_match":
                mPitchView = inflater.inflate(R.layout.pick_pre_fragment, container, false);
                setupFansPreData();
                break;
            case "lineup_announced":
                mPitchView = inflater.inflate(R.layout.pick_pre_fragment, container, false);
                setupFansPreData();
                break;
            case "live":
                mPitchView = inflater.inflate(R.layout.fanspick_post_fragment, container, false);
                setupFansPickLive();
                break;
            default:
                mPitchView = inflater.inflate(R.layout.pick_pre_fragment, container, false);
                setupFansPreData();
                break;
        }

        // Runs for every state, after mPitchView has been inflated.
        setupSponsors();

        return mPitchView;
    }

    /*
    set up the pre-match fanspick view
    */
    public void setupFansPreData()
    {

        // The predicted pick is loaded first because its size chooses between the filled view and
        // the empty overlay below.
        mLiveTeam = DataModel.getInstance().getGameData().getPredicatedFansPick();
        mPitchLayout = (PitchLayout)mPitchView.findViewById(R.id.pitch_layout);
        mPitchOverlay = (LinearLayout)mPitchView.findViewById(R.id.pitch_layout_overlay);
        TextView mPickKickTitle = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
        mPickKickTitle.setText(getString(R.string.pre_fanspick_kickoff));
        mPickKickTitle.setVisibility(View.INVISIBLE);
        mPickKickOff = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown);
        mPickKickOff.setVisibility(View.VISIBLE);
        mPickDescription = (TextView)mPitchView.findViewById(R.id.pre_pick_description);
        mChartView = (DecoView) mPitchView.findViewById(R.id.dynamicArcView);
        mPercentageView = (TextView) mPitchView.findViewById(R.id.pre_pick_percentage);
        mPercentageLayout = (RelativeLayout)mPitchView.findViewById(R.id.percantage_layout);

        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        // The background is Config.WIDTH wide and WIDTH times PITCH_RATIO high, and the shirt
        // layout is WIDTH times PITCH_SHIRT_RATIO high, both pinned to the bottom; the int cast
        // drops any fraction of a pixel. The other two setup methods repeat this block.
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        // A non-empty predicted team replaces the countdown and overlay with the drawn pitch and
        // its percentage chart; updateFanspickData repeats this branch when a later request fills
        // the team.
        if (mLiveTeam.getTeamList().size() != 0) {
            mPickKickOff.setVisibility(View.INVISIBLE);
            mPitchOverlay.setVisibility(View.INVISIBLE);
            mChartView.setVisibility(View.VISIBLE);
            setupPitch(true, null);
            mPitchOverlay.setVisibility(View.GONE);
            setupCircularChart(mChartView, DataModel.getInstance().getGameData().getFanspickPredicatedPercentage(),
                    mPercentageView);
            mPercentageLayout.setVisibility(View.VISIBLE);
            mPickDescription.setText(getString(R.string.pre_percentage));
        } else {
            mPitchOverlay.setVisibility(View.VISIBLE);
            mPercentageLayout.setVisibility(View.GONE);
            mPickDescription.setText(getString(R.string.pre_fanspick_desc));
            // Padding is in pixels, 50 on each side, and is added only in the empty case.
            mPickDescription.setPadding(50, 50, 50, 50);
            // Only pre_match starts a countdown; lineup_announced and unknown states share this
            // layout but keep the title hidden and start no timer.
            if (DataModel.getInstance().getGameData().getGameState().equals("pre_match")) {
                    mPickKickTitle.setText(getString(R.string.pre_fanspick_kickoff));
                    mPickKickTitle.setVisibility(View.VISIBLE);
                    Log.d(TAG, "timeSecondsKickoff");
                    long timeSecsToKickoff = DateFormats.differenceBetweenNowDate("dd/MM/yyyy HH:mm:ss",
                            DataModel.getInstance().getKickOffDate());
                    // The timer is a local and is not kept in mTimer, so hiding the page does not
                    // cancel it.
                    KickOffCountDownTimer timer = new KickOffCountDownTimer(timeSecsToKickoff, 1000);
                    timer.start();
            }
        }
    }

    @Override
    public void playerClicked(Players player, View v) {
        // Opens PlayerActivity for the tapped player, passing only the player id under
        // Values.PLAYERID.
        Intent i = new Intent(getActivity(), PlayerActivity.class);
        i.putExtra(Values.PLAYERID, player.getPlayerId());
        startActivity(i);
    }


    /**
     * Draws a ring chart: a full grey track under a coloured arc that animates from 0 up to
     * percentage in three steps, and writes the number with a percent sign into percentageView.
     */
    private void setupCircularChart(DecoView chartView, int percentage, TextView percentageView)
    {
        percentageView.setText(percentage + "%");
        // deleteAll clears the series and events of any earlier call, so the same DecoView can be
        // redrawn on each refresh without stacking arcs.
        chartView.deleteAll();
        // Configures a full 360-degree sweep, rotated by 180 degrees.
        chartView.configureAngles(360, 180);
        // The track spans 0 to 100 and starts at 100, so it shows as a full grey ring beneath the
        // arc.
        SeriesItem arcBackTrack = new SeriesItem.Builder(Color.argb(255, 228, 228, 228))
                .setRange(0, 100, 100)
                .setLineWidth(12f)
                .build();

        chartView.addSeries(arcBackTrack);

        // The arc has the same 0 to 100 range as the track, so its values read as percent; it
        // starts at 0 and bounces on each move.
        SeriesItem seriesItem = new SeriesItem.Builder(getResources().getColor(R.color.secondary_color))
                .setRange(0, 100, 0)
                .setInterpolator(new BounceInterpolator())
                .setLineWidth(12f)
                .setSpinDuration(5000)
                .setSpinClockwise(false)
                .build();

        // addSeries returns the index that the three events below must target.
        int seriesIndex = chartView.addSeries(seriesItem);
        chartView.executeReset();
        // Integer division: for 70 the steps are 23 at 500 ms, 46 at 1500 ms and 70 at 2500 ms;
        // for 2 the first two steps are 0, and for 0 all three stay at 0.
        int percentageDivideThree = percentage/3;
        chartView.addEvent(new DecoEvent.Builder(percentageDivideThree).setIndex(seriesIndex).setDelay(500).build());
        chartView.addEvent(new DecoEvent.Builder(percentageDivideThree * 2).setIndex(seriesIndex).setDelay(1500).build());
        chartView.addEvent(new DecoEvent.Builder(percentage).setIndex(seriesIndex).setDelay(2500).build());



    }

    /*
    set up the post match view of the fanspick
     */
    public void setupFansPickPost()
    {

        mPitchLayout = (PitchLayout)mPitchView.findViewById(R.id.pitch_layout);
        // The flipper, buttons and pitch found here are fields because the tab listeners use them
        // later.
        mPitchFlipper = (ViewFlipper)mPitchView.findViewById(R.id.post_picks_flipper);
        mLivePitchButton = (RelativeLayout)mPitchView.findViewById(R.id.live_selection_button);
        mPrePitchButton = (RelativeLayout)mPitchView.findViewById(R.id.pre_selection_button);

        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        // The pre tab's chart shows the predicted percentage, labelled as the initial one.
        DecoView preChartView = (DecoView)mPitchView.findViewById(R.id.pre_dynamicArcView);
        TextView percentageView = (TextView)mPitchView.findViewById(R.id.pre_pick_percentage);
        TextView prePickDescription = (TextView)mPitchView.findViewById(R.id.pre_pick_description);
        setupCircularChart(preChartView, DataModel.getInstance().getGameData().getFanspickPredicatedPercentage(),
                percentageView);
        prePickDescription.setText(getString(R.string.pre_initial_percentage));

        // Both setup methods for this layout attach the same two listeners.
        mLivePitchButton.setOnClickListener(livePitchListener);
        mPrePitchButton.setOnClickListener(prePitchListener);
        CustomTextView preTab = (CustomTextView)mPitchView.findViewById(R.id.pre_tab);
        CustomTextView liveTab = (CustomTextView)mPitchView.findViewById(R.id.live_tab);
        preTab.setText("Fanspick");
        liveTab.setText("Fanspick Live");

        // The pitch starts on the predicted team, matching the flipper's first child, which
        // prePitchListener also shows; when the team is empty the overlay shows
        // post_fans_pitch_message instead.
        mLiveTeam = DataModel.getInstance().getGameData().getPredicatedFansPick();
        if (mLiveTeam.getTeamList().size() != 0) {
            setupPitch(true, null);
            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
            pitchOverlay.setVisibility(View.GONE);
        } else {
            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
            pitchOverlay.setVisibility(View.VISIBLE);
            CustomTextView pitchMessage = (CustomTextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
            pitchMessage.setText(getString(R.string.post_fans_pitch_message));
        }


        // The post_ charts show the fans' and managers' live percentages after the match;
        // setupFansPickLive fills the live_ views instead.
        DecoView liveFansChartView = (DecoView)mPitchView.findViewById(R.id.post_fans_dynamicArcView);
        DecoView liveManagerChartView = (DecoView)mPitchView.findViewById(R.id.post_manager_dynamicArcView);
        TextView liveFansPercentage = (TextView) mPitchView.findViewById(R.id.post_fans_percentage);
        TextView liveManagerPercentage = (TextView)mPitchView.findViewById(R.id.post_manager_percentage);
        TextView liveFansDescription = (TextView) mPitchView.findViewById(R.id.post_fans_description);
        TextView liveManagerDescription = (TextView)mPitchView.findViewById(R.id.post_manager_description);

        setupCircularChart(liveFansChartView, DataModel.getInstance().getGameData().getFanspickLivePercentage(),
                liveFansPercentage);
        setupCircularChart(liveManagerChartView, DataModel.getInstance().getGameData().getManagersLivePercentage(),
                liveManagerPercentage);
        liveFansDescription.setText(getString(R.string.live_percentage));
        liveManagerDescription.setText(getString(R.string.live_managers_percentage));



    }

    /*
    set up live fanspick view
     */
    public void setupFansPickLive()
    {
        // Loads the predicted team first; its size decides below whether the pre tab shows the
        // pitch and chart or an empty message.
        mLiveTeam = DataModel.getInstance().getGameData().getPredicatedFansPick();
        mPitchLayout = (PitchLayout)mPitchView.findViewById(R.id.pitch_layout);
        mPitchFlipper = (ViewFlipper)mPitchView.findViewById(R.id.post_picks_flipper);
        mLivePitchButton = (RelativeLayout)mPitchView.findViewById(R.id.live_selection_button);
        mPrePitchButton = (RelativeLayout)mPitchView.findViewById(R.id.pre_selection_button);
        CustomTextView preTab = (CustomTextView)mPitchView.findViewById(R.id.pre_tab);
        CustomTextView liveTab = (CustomTextView)mPitchView.findViewById(R.id.live_tab);
        preTab.setText("Fanspick");
        liveTab.setText("Fanspick Live");

        // The listeners are attached before any chart is drawn, so a tap works even while the
        // charts animate.
        mLivePitchButton.setOnClickListener(livePitchListener);
        mPrePitchButton.setOnClickListener(prePitchListener);

        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(Config.WIDTH,
                (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        DecoView preChartView = (DecoView) mPitchView.findViewById(R.id.pre_dynamicArcView);
        TextView percentageView = (TextView)mPitchView.findViewById(R.id.pre_pick_percentage);
        TextView prePickDescription = (TextView)mPitchView.findViewById(R.id.pre_pick_description);
        setupCircularChart(preChartView, DataModel.getInstance().getGameData().getFanspickPredicatedPercentage(),
                percentageView);
        prePickDescription.setText(getString(R.string.pre_initial_percentage));

        DecoView liveFansChartView = (DecoView)mPitchView.findViewById(R.id.live_fans_dynamicArcView);
        DecoView liveManagerChartView = (DecoView)mPitchView.findViewById(R.id.live_manager_dynamicArcView);
        TextView liveFansPercentage = (TextView) mPitchView.findViewById(R.id.live_fans_percentage);
        TextView liveManagerPercentage = (TextView)mPitchView.findViewById(R.id.live_manager_percentage);
        TextView liveFansDescription = (TextView) mPitchView.findViewById(R.id.live_fans_description);
        TextView liveManagerDescription = (TextView)mPitchView.findViewById(R.id.live_manager_description);

        // With no predicted team the pre tab hides its chart and percentage and shows a fixed
        // text, while setupFansPickPost keeps its chart in that case.
        if (mLiveTeam.getTeamList().size() != 0) {
            setupPitch(true, null);
            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
            pitchOverlay.setVisibility(View.GONE);
        } else {
            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
            pitchOverlay.setVisibility(View.VISIBLE);
            percentageView.setVisibility(View.GONE);
            preChartView.setVisibility(View.GONE);
            prePickDescription.setText("no pre-match fanspick team");
            CustomTextView pitchMessage = (CustomTextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
            pitchMessage.setText(getString(R.string.post_fans_pitch_message));
        }



        // The live charts use the percentages DataModel holds at creation; updateFanspickData does
        // not redraw them.
        setupCircularChart(liveFansChartView, DataModel.getInstance().getGameData().getFanspickLivePercentage(),
                liveFansPercentage);
        setupCircularChart(liveManagerChartView, DataModel.getInstance().getGameData().getManagersLivePercentage(),
                liveManagerPercentage);
        liveFansDescription.setText(getString(R.string.live_percentage));
        liveManagerDescription.setText(getString(R.string.live_managers_percentage));

    }



    /**
     * Switches the shared pitch to the live pick: shows a flipper child for the current state,
     * loads getLiveFanspick into mLiveTeam, then draws it and starts the vote pass, or shows the
     * no-live-pick text and the overlay.
     */
    public View.OnClickListener livePitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Child 1 is shown during a live match and child 2 in any other state;
            // prePitchListener uses child 0.
            if (DataModel.getInstance().getGameData().getGameState().equals("live")) {
                mPitchFlipper.setDisplayedChild(1);

            } else {
                mPitchFlipper.setDisplayedChild(2);
            }
            mLiveTeam = DataModel.getInstance().getGameData().getLiveFanspick();

            if (mLiveTeam.getTeamList().size() != 0) {
                setupPitch(true, null);
                LinearLayout livePercentageLayout = (LinearLayout) mPitchView.findViewById(R.id.liveview);
                livePercentageLayout.setVisibility(View.VISIBLE);
                TextView noPercentageText = (TextView) mPitchView.findViewById(R.id.no_live_fanspick);
                noPercentageText.setVisibility(View.GONE);
                LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                pitchOverlay.setVisibility(View.GONE);
                // The vote pass runs only when there is a team to mark, after the short delay
                // setVotesTimer adds.
                setVotesTimer();
            } else {
                LinearLayout livePercentageLayout = (LinearLayout) mPitchView.findViewById(R.id.liveview);
                livePercentageLayout.setVisibility(View.GONE);
                TextView noPercentageText = (TextView) mPitchView.findViewById(R.id.no_live_fanspick);
                noPercentageText.setVisibility(View.VISIBLE);
                LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                pitchOverlay.setVisibility(View.VISIBLE);
            }

            // The underline views mark which tab is active; prePitchListener sets them the other
            // way round.
            View preLine = mPitchView.findViewById(R.id.pre_select_line);
            View liveLine = mPitchView.findViewById(R.id.live_select_line);
            preLine.setVisibility(View.GONE);
            liveLine.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Switches back to the predicted pick on flipper child 0; with no predicted team it clears the
     * pitch so that no earlier team stays drawn, and shows the overlay.
     */
    public View.OnClickListener prePitchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPitchFlipper.setDisplayedChild(0);
            mLiveTeam = DataModel.getInstance().getGameData().getPredicatedFansPick();
            if (mLiveTeam.getTeamList().size() != 0) {
                setupPitch(true, null);
                LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                pitchOverlay.setVisibility(View.GONE);
                CustomTextView pitchMessage = (CustomTextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
                // The countdown title also carries the empty-pitch message, so it is hidden while
                // a team is drawn.
                pitchMessage.setVisibility(View.GONE);
            } else {
                mPitchLayout.clearPitch();
                LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                pitchOverlay.setVisibility(View.VISIBLE);
                CustomTextView pitchMessage = (CustomTextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
                pitchMessage.setText(getString(R.string.post_fans_pitch_message));
            }

            View preLine = mPitchView.findViewById(R.id.pre_select_line);
            View liveLine = mPitchView.findViewById(R.id.live_select_line);
            preLine.setVisibility(View.VISIBLE);
            liveLine.setVisibility(View.GONE);
        }
    };



    /**
     * Runs setupVotes on the UI thread about 600 ms later, using a CountDownTimer on a new thread;
     * each call starts its own thread.
     */
    private void setVotesTimer() {
        Thread mTimerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // CountDownTimer posts its steps through a Handler, so the worker thread needs a
                // looper prepared before the timer is made.
                Looper.prepare();
                // Because 600 ms is shorter than the 1000 ms interval, onTick is not called and
                // the timer only finishes after about 600 ms.
                CountDownTimer mTimerUI = new CountDownTimer(600, 1000) {
                    public void onTick(long millisUntilFinished)
                    {

                    }
                    public void onFinish()
                    {
                        // onFinish runs on the worker thread, whose looper has then done its work,
                        // and views may only be changed on the UI thread, while the fragment has
                        // its activity.
                        Looper.myLooper().quit();
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setupVotes();
                            }
                        });
                    }
                }.start();
                // loop blocks and keeps the thread alive until onFinish quits the looper, after
                // which run returns and the thread ends.
                Looper.loop();
            }
        });
        mTimerThread.start();
    }

    /*
    clear the player icons and mark the man of the match, retrying while player views are missing
     */
    private void setupVotes() {

        // Every icon row of the current team is emptied before the man-of-the-match icon is added,
        // so repeated passes do not stack icons.
        for (Players p : mLiveTeam.getTeamList()) {
            if (p.getPlayerView() != null) {
                LinearLayout playerIcons = (LinearLayout) p.getPlayerView().findViewById(R.id.player_icons);
                playerIcons.removeAllViews();
            } else {
                Log.d(TAG, "player view " + p.getPlayerView());
                // Each player without a view schedules one more pass, so two missing views start
                // two threads, and each runs this whole method again.
                setVotesTimer();
            }
        }

        // getManOfTheMatch may be null, and then no icon is added.
        if (mLiveTeam.getManOfTheMatch() != null) {
            addPlayerOptionsIcon(mLiveTeam.getManOfTheMatch(), "playerstate_motm_backing");
        }
    }


    /**
     * Adds one icon, given by its drawable resource name, to the icon row of each team member
     * whose id equals the given player's; the square size comes from R.dimen.shirt_icon_size, and
     * size and margins are in pixels.
     */
    public void addPlayerOptionsIcon(Players player, String iconDrawable) {
        for (Players p : mLiveTeam.getTeamList()) {
            // A player whose view is still missing gets the icon on setupVotes' next pass.
            if (player.getPlayerId().equals(p.getPlayerId()) && p.getPlayerView() != null) {
                LinearLayout playerIcons = (LinearLayout) p.getPlayerView().findViewById(R.id.player_icons);
                ImageView subsIcon = new ImageView(getActivity().getBaseContext());
                int iconSize = getActivity().getBaseContext().getResources().getDimensionPixelSize(R.dimen.shirt_icon_size);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(iconSize,
                        iconSize);
                linearParams.setMargins(20, 3, 0, 0);
                subsIcon.setLayoutParams(linearParams);
                // getIdentifier resolves the name at run time and returns 0 when no drawable has
                // that name.
                int id = getActivity().getBaseContext().getResources().getIdentifier(iconDrawable, "drawable", getActivity().getBaseContext().getPackageName());
                subsIcon.setImageResource(id);
                playerIcons.addView(subsIcon);
            }
        }
    }

    /*
     work out which state the match is in and update the fanspick with new information
     */
    public void updateFanspickData() {

        // A request may end after the fragment has left its activity.
        if (getActivity() == null)
            return;
        // The outer runnable only logs and posts the inner one; since it already runs on the UI
        // thread, runOnUiThread runs the inner runnable at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "updating fanspick data");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game state is read again here, so a change since creation picks the
                        // branch; any state other than pre_match or live redraws nothing and arms
                        // no new wait, which ends the refresh cycle.
                        if (DataModel.getInstance().getGameData().getGameState().equals("pre_match")) {
                            mLiveTeam = DataModel.getInstance().getGameData().getPredicatedFansPick();
                            Log.d(TAG, "live team size " + mLiveTeam.getTeamList().size());
                            // This matches the filled branch of setupFansPreData; mPickKickOff,
                            // mChartView, mPercentageView and the other views used here are set
                            // only by that method.
                            if (mLiveTeam.getTeamList().size() != 0) {
                                setupPitch(true, null);
                                mPickKickOff.setVisibility(View.INVISIBLE);
                                mPitchOverlay.setVisibility(View.INVISIBLE);
                                mChartView.setVisibility(View.VISIBLE);
                                setupPitch(true, null);
                                mPitchOverlay.setVisibility(View.GONE);
                                setupCircularChart(mChartView, DataModel.getInstance().getGameData().getFanspickPredicatedPercentage(),
                                        mPercentageView);
                                mPercentageLayout.setVisibility(View.VISIBLE);
                                mPickDescription.setText(getString(R.string.pre_percentage));
                            } else {
                                LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                                pitchOverlay.setVisibility(View.VISIBLE);
                            }
                            // The next pre-match request is queued a minute later whether or not a
                            // team was found.
                            setupFanspickUpdate(PRE_FANSPICK_UPDATE);
                        } else if (DataModel.getInstance().getGameData().getGameState().equals("live")) {
                            // The live branch draws the live pick without checking for an empty
                            // team, then schedules the vote pass and the next live request.
                            mLiveTeam = DataModel.getInstance().getGameData().getLiveFanspick();
                            setupPitch(true, null);
                            LinearLayout livePercentageLayout = (LinearLayout) mPitchView.findViewById(R.id.liveview);
                            livePercentageLayout.setVisibility(View.VISIBLE);
                            TextView noPercentageText = (TextView) mPitchView.findViewById(R.id.no_live_fanspick);
                            noPercentageText.setVisibility(View.GONE);
                            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
                            pitchOverlay.setVisibility(View.GONE);
                            setVotesTimer();
                            setupFanspickUpdate(LIVE_FANSPICK_UPDATE);
                        }
                    }
                });
            }
        });

    }

    /**
     * Starts the refresh cycle each time the page becomes visible and stops the pending wait when
     * it is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            DataModel.getInstance().setIfOnLivePitch(null);
            Log.d(TAG, "userVisibleHint");

            if (DataModel.getInstance().getGameData().getGameState().equals("live")) {
                // 2 is LIVE_FANSPICK_UPDATE; the task sends its request only while mTimerRunning
                // is false.
                new updateCalls().execute(2);
            } else if (DataModel.getInstance().getGameData().getGameState().equals("pre_match")) {
                // With no predicted team yet, the request goes straight to the API without
                // updateCalls and its mTimerRunning check; otherwise 1, PRE_FANSPICK_UPDATE, goes
                // through the task.
                if (mLiveTeam.isTeamEmpty()) {
                    ApiObserver fanspickObserver = new ApiObserver() {
                        @Override
                        public void onSuccess() {
                            updateFanspickData();
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            //Something went wrong when trying to check for a fanspick team
                            if (errorString != null) {
                                // An access-token message calls accessTokenError, and the
                                // no-internet dialog shows only when the error has no message; no
                                // retry is scheduled from this observer.
                                if (errorString.contains("access token")) {
                                    accessTokenError();
                                }
                            } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                noInternetDialog(getActivity());
                            }
                        }
                    };
                    DataModel.getInstance().getApiCalls().preMatchFansPick(fanspickObserver);
                } else {
                    new updateCalls().execute(1);
                }
            }
        } else {
            Log.d(TAG, "fanspick pick invisible");
            if (mTimer != null) {
                Log.d(TAG, "Timer cancelled");
                // mTimer is set to null so a later hide does not cancel it twice, and the next
                // update creates a fresh timer; the refresh may run again when shown.
                mTimer.cancel();
                mTimer = null;
                mTimerRunning = false;
            }
        }
    }

    /**
     * Arms a 60-second wait with 1-second ticks on the looper of the calling thread; the callers
     * here run it on the UI thread. At the end it starts updateCalls with the same type, whose
     * reply reaches updateFanspickData, which arms the next wait, so the cycle repeats about once
     * a minute.
     */
    private void setupFanspickUpdate(final int type) {

        //while user is watching the page refresh every minute

        mTimer = new CountDownTimer(60000L, 1000) {
            public void onTick(long millisUntilFinished)
            {
                // The first tick comes right after start, so the flag is true for nearly the whole
                // minute and updateCalls started meanwhile sends nothing.
                mTimerRunning = true;

            }
            public void onFinish()
            {
                Log.d(TAG, "fanspick onFinished");
                // mTimerRunning goes back to false before the refresh is queued: the background
                // task sends the request only while it is false.
                mTimerRunning = false;
                new updateCalls().execute(type);
            }
        }.start();
    }

    /**
     * Written on the UI thread by the refresh timer and setUserVisibleHint, and read by
     * updateCalls on its background thread.
     */
    public Boolean mTimerRunning = false;

    /**
     * Its background thread only starts a request; results come back through the observers, which
     * call updateFanspickData.
     */
    private class updateCalls extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer ...values) {

            // values[0] is 1 or 2; any other value sends nothing.
            switch (values[0]) {
                case PRE_FANSPICK_UPDATE:
                    // After an error this observer arms no new wait, so the pre-match refresh
                    // stops until the page is shown again.
                    ApiObserver fanspickObserver = new ApiObserver() {
                        @Override
                        public void onSuccess() {
                            updateFanspickData();
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            //Something went wrong when trying to check for a fanspick team
                            if (errorString != null) {
                                if (errorString.contains("access token")) {
                                    accessTokenError();
                                }
                            } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                noInternetDialog(getActivity());
                            }
                        }
                    };

                    // Skipped while a one-minute wait is running, so a refresh started during a
                    // wait adds no second request.
                    if (!mTimerRunning) {
                        DataModel.getInstance().getApiCalls().preMatchFansPick(fanspickObserver);
                    }
                    break;
                case LIVE_FANSPICK_UPDATE:
                    ApiObserver observer = new ApiObserver() {
                        @Override
                        public void onSuccess() {
                            updateFanspickData();
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            // An access-token message logs out; after any other error the refresh
                            // is tried again in a minute, as after a success.
                            if (errorString != null && errorString.contains("access token")) {
                                accessTokenError();
                                return;
                            }
                            if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                noInternetDialog(getActivity());
                            }
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupFanspickUpdate(LIVE_FANSPICK_UPDATE);
                                    }
                                });
                            }
                        }
                    };

                    // Same gate as the pre-match case: only sent when no wait is pending.
                    if (!mTimerRunning) {
                        DataModel.getInstance().getApiCalls().fanspickUpdate(observer);
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {

        }
    }


}
