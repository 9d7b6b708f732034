/*
 * Shows the manager's chosen team on a pitch for one match, picking a layout and setup from the
 * game state held in the DataModel singleton. Before kick-off it shows an overlay with a kick-off
 * countdown. Once line-ups are announced it shows either a waiting overlay or the drawn team with
 * a countdown, and after the match it shows the team with the final score. onCreateView loads the
 * pick into mLiveTeam and inflates mPitchView before any setup method runs, because every setup
 * method looks up its views inside mPitchView. While the page is visible in the lineup_announced
 * state, it fetches fresh game data and, if the pick is still empty, asks again after each
 * three-minute wait until players arrive.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.objects.Players;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.ui.EventsActivity;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.TextUI.CustomButton;
import com.alsavan.library.ui.TextUI.CustomTextView;

public class ManagersPickFragment extends PitchFragment
{
    /**
     * The header views are bound only by setupManagersLineupData and setManagers, so after
     * setupManagersPreData they stay null.
     */
    private TextView mHomeTeam;
    private TextView mAwayTeam;
    private ImageView mHomeBadge;
    private ImageView mAwayBadge;
    /**
     * mMinute holds a status label (kick-off or full time), and mScore holds either a
     * minutes-and-seconds countdown or the final score.
     */
    private TextView mMinute;
    private TextView mScore;

    /**
     * Holds only the three-minute polling wait started by setupManagerUpdate, so that checkUpdates
     * can cancel it when the page is hidden; the kick-off countdowns are never stored here.
     */
    CountDownTimer mTimer;

    // opens the events screen, titled "live" while the game is live
    public View.OnClickListener eventsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(getActivity(), EventsActivity.class);
            // The state string is the same one that drives onCreateView's switch; only the exact
            // value "live" gets the live title, and any other state, such as post_match, gets the
            // events title.
            if (DataModel.getInstance().getGameData().getGameState().equals("live"))
            {
                i.putExtra(Values.WEBVIEW_ACTIONTITLE, getActivity().getResources().getString(R.string.live));
            }
            else
            {
                i.putExtra(Values.WEBVIEW_ACTIONTITLE, getActivity().getResources().getString(R.string.events));
            }
            startActivity(i);
        }
    };

    /**
     * No arguments bundle is set, because all the data is read from DataModel when the view is
     * created.
     */
    public static ManagersPickFragment newInstance()
    {
        ManagersPickFragment f = new ManagersPickFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // getting the team data
        mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
        
        // A switch on a String needs a non-null state. An unrecognised state, such as "live",
        // takes the default branch and gets the same pre-match layout as "pre_match".
        switch (DataModel.getInstance().getGameData().getGameState())
        {
            case "pre_match":
                mPitchView =  inflater.inflate(R.layout.pick_pre_fragment, container, false);
                setupManagersPreData();
                break;
            case "lineup_announced":
                // An empty team list means the manager's side is not yet known, so the waiting
                // setup is used; both branches inflate the same layout.
                if (DataModel.getInstance().getGameData().getManagersPick().getTeamList().size() == 0)
                {
                    mPitchView =  inflater.inflate(R.layout.managers_fragment, container, false);
                    setupManagersLineupData();
                } else
                {
                    mPitchView =  inflater.inflate(R.layout.managers_fragment, container, false);
                    setManagers();
                }
                break;
            // Post-match always draws the team and the final score, whatever the list holds.
            case "post_match":
                mPitchView =  inflater.inflate(R.layout.managers_fragment, container, false);
                setManagers();
                break;
            default:
                mPitchView =  inflater.inflate(R.layout.pick_pre_fragment, container, false);
                setupManagersPreData();
                break;
        }

        // Runs after every branch, so mPitchView has already been inflated when the sponsors are
        // added.
        setupSponsors();
        return mPitchView;
    }

    /**
     * Builds the pre-match screen: a sized pitch under an overlay with a description, plus a
     * kick-off countdown that runs only in the pre_match state.
     */
    public void setupManagersPreData()
    {
        mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
        // setting up the pitch
        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        // The background height is the screen width times PITCH_RATIO, with the cast truncating,
        // e.g. a width of 1080 and a ratio of 0.5 give 540.
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH, (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        // The shirt layer is sized from its own ratio; both it and the background are aligned to
        // the parent bottom, so they share a bottom edge.
        RelativeLayout.LayoutParams pitchParams  = new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        LinearLayout pitchOverlay = (LinearLayout)mPitchView.findViewById(R.id.pitch_layout_overlay);
        // The overlay covers the pitch, because no team is drawn on this screen.
        pitchOverlay.setVisibility(View.VISIBLE);

        TextView pickKickOffTitle = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
        pickKickOffTitle.setText(getActivity().getResources().getString(R.string.pre_fanspick_kickoff));
        // The title starts hidden and is shown only in the pre_match branch below, once a
        // countdown is running.
        pickKickOffTitle.setVisibility(View.INVISIBLE);
        mPickKickOff = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown);
        mPickKickOff.setVisibility(View.VISIBLE);
        TextView pickDescription = (TextView)mPitchView.findViewById(R.id.pre_pick_description);
        RelativeLayout percentage = (RelativeLayout)mPitchView.findViewById(R.id.percantage_layout);
        percentage.setVisibility(View.GONE);
        pickDescription.setText(getActivity().getResources().getString(R.string.pre_managers_desc));
        // setPadding takes raw pixels, not density-independent units.
        pickDescription.setPadding(10,10,10,10);

        Log.d(TAG, "hourKickOff");
        // The parsed time is expected to contain a colon, otherwise split[1] throws. A one-digit
        // minute part is padded on the left, e.g. "18:3" becomes "18:03".
        String hourKickOff = DateFormats.getTimeHourBeforeFromDate("dd/MM/yyyy HH:mm:ss", DataModel.getInstance().getKickOffDate());

        String[] split = hourKickOff.split(":");
        if (split[1].length() == 1)
        {
            hourKickOff= split[0] + ":0" + split[1];
        }

        // if pre match
        if (DataModel.getInstance().getGameData().getGameState().equals("pre_match"))
        {
            Log.d(TAG, "timeSecsToKickoff");
            // The difference is handed to the timer as its time in future; if kick-off has passed
            // and the value is zero or less, a CountDownTimer finishes on start.
            long timeSecsToKickoff = DateFormats.differenceBetweenNowDate("dd/MM/yyyy HH:mm:ss", DataModel.getInstance().getKickOffDate());
            // Ticks every 1000 ms. The reference is local, so the cancellation of mTimer in
            // checkUpdates does not reach this timer.
            KickOffCountDownTimer timer = new KickOffCountDownTimer(timeSecsToKickoff, 1000);
            timer.start();
            pickKickOffTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the line-ups-announced screen for the case where the manager's team may still be
     * empty: a match header, a message in the countdown area, and a countdown to kick-off in the
     * score slot.
     */
    public void setupManagersLineupData()
    {
        mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
        // setting up the pitch
        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH, (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        RelativeLayout.LayoutParams pitchParams  = new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        mHomeBadge = (ImageView) mPitchView.findViewById(R.id.home_team_shirt);
        mAwayBadge = (ImageView)mPitchView.findViewById(R.id.away_team_shirt);
        mHomeTeam = (TextView)mPitchView.findViewById(R.id.home_team_name);
        mAwayTeam = (TextView)mPitchView.findViewById(R.id.away_team_name);
        mMinute = (TextView)mPitchView.findViewById(R.id.live_game_time);
        mScore = (TextView)mPitchView.findViewById(R.id.live_game_score);

        TextView pickKickOffTitle = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown_title);
        mPickKickOff = (TextView)mPitchView.findViewById(R.id.pre_pick_countdown);
        mPickKickOff.setVisibility(View.VISIBLE);
        // The countdown title and text are reused to show the line-up message instead of a time.
        pickKickOffTitle.setText(getActivity().getResources().getString(R.string.line_manager_title));
        mPickKickOff.setText(getActivity().getResources().getString(R.string.line_manager_desc));

        CustomButton liveButton = (CustomButton)mPitchView.findViewById(R.id.live_managers_layout);
        liveButton.setVisibility(View.GONE);

        RelativeLayout eventsButton = (RelativeLayout)mPitchView.findViewById(R.id.events_button_layout);
        // INVISIBLE keeps the events button's space in the layout, unlike GONE.
        eventsButton.setVisibility(View.INVISIBLE);

        // Called from onCreateView only when the list is empty, so there the overlay branch runs;
        // the else branch draws the team with setupPitch when players are present.
        if (mLiveTeam == null || mLiveTeam.getTeamList().size() == 0)
        {
            LinearLayout pitchOverlay = (LinearLayout) mPitchView.findViewById(R.id.pitch_layout_overlay);
            pitchOverlay.setVisibility(View.VISIBLE);
        } else
        {
            setupPitch(true, null);
        }

        // The drawable name is the team id plus "_shirt_of", e.g. id 14 gives "14_shirt_of".
        // getIdentifier returns 0 when no such drawable exists, and setBackgroundResource(0)
        // leaves the view with no background.
        String resourceHome = DataModel.getInstance().getGameData().getFixture().getHomeId()+"_shirt_of";
        int resourceIdHome = getActivity().getBaseContext().getResources()
                .getIdentifier(resourceHome, "drawable", getActivity()
                        .getBaseContext().getPackageName());
        mHomeBadge.setBackgroundResource(resourceIdHome);
        // Concatenating with "" turns the result into text, so a null name is shown as "null".
        mHomeTeam.setText("" + DataModel.getInstance().getTeamNameById(DataModel.getInstance().getGameData().getFixture().getHomeId()));

        String resourceAway = DataModel.getInstance().getGameData().getFixture().getAwayId()+"_shirt_of";
        int resourceIdAway = getActivity().getBaseContext().getResources()
                .getIdentifier(resourceAway, "drawable", getActivity()
                        .getBaseContext().getPackageName());
        mAwayBadge.setBackgroundResource(resourceIdAway);
        mAwayTeam.setText("" + DataModel.getInstance().getTeamNameById(DataModel.getInstance().getGameData().getFixture().getAwayId()));

        mMinute.setText(getActivity().getResources().getString(R.string.kick_off));

        Log.d(TAG, "timeSecsToKickoff");
        // CountDownTimer reads this value as milliseconds until kick-off.
        long timeSecsToKickoff = DateFormats.differenceBetweenNowDate("dd/MM/yyyy HH:mm:ss", DataModel.getInstance().getKickOffDate());
        CountDownTimer timer = new CountDownTimer(timeSecsToKickoff, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Hours are dropped: 3,725,000 ms is 3725 s, so seconds = 5 and minutes = 62 % 60
                // = 2, and "2m 5s" is shown.
                int seconds =  ((int) (millisUntilFinished / 1000))%60;
                int minutes= ((int) (millisUntilFinished / (1000*60)%60));
                mScore.setText(minutes+"m "+seconds+"s");

            }
            public void onFinish()
            {
                // The text view or the activity may be gone by the time the countdown ends.
                if (mScore != null && getActivity() != null)
                    mScore.setText(getActivity().getResources().getString(R.string.kick_off));
            }
        }.start();

        CustomButton managersLive = (CustomButton)mPitchView.findViewById(R.id.live_managers_layout);
        managersLive.setVisibility(View.GONE);

        // The score view holds the countdown text here, so it gets the countdown text size.
        mScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.live_team_score_count_size));
    }

    /**
     * Draws the manager's team with the match header. For lineup_announced it adds a kick-off
     * countdown; otherwise it shows an events button. For post_match it shows the final score, and
     * in every case it then marks substitutions.
     */
    public void setManagers()
    {
        mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);

        CustomButton liveButton = (CustomButton)mPitchView.findViewById(R.id.live_managers_layout);
        liveButton.setVisibility(View.GONE);

        // setting up the pitch
        ImageView pitchBackground = (ImageView)mPitchView.findViewById(R.id.pitch_background);
        RelativeLayout.LayoutParams pitchBackgroundParams = new RelativeLayout.LayoutParams(Config.WIDTH, (int)(Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);
        RelativeLayout.LayoutParams pitchParams  = new RelativeLayout.LayoutParams(Config.WIDTH, (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        mHomeBadge = (ImageView) mPitchView.findViewById(R.id.home_team_shirt);
        mAwayBadge = (ImageView)mPitchView.findViewById(R.id.away_team_shirt);
        mHomeTeam = (TextView)mPitchView.findViewById(R.id.home_team_name);
        mAwayTeam = (TextView)mPitchView.findViewById(R.id.away_team_name);
        mMinute = (TextView)mPitchView.findViewById(R.id.live_game_time);
        mScore = (TextView)mPitchView.findViewById(R.id.live_game_score);

        // Before kick-off there is nothing to list, so the events controls are hidden. Any other
        // state, post_match from onCreateView included, turns the live button into an events
        // button that uses eventsListener.
        if (DataModel.getInstance().getGameData().getGameState().equals("lineup_announced"))
        {
            RelativeLayout eventsButton = (RelativeLayout)mPitchView.findViewById(R.id.events_button_layout);
            eventsButton.setVisibility(View.INVISIBLE);

            liveButton.setVisibility(View.GONE);
            mScore.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.live_team_score_count_size));
        }
        else
        {
            liveButton.setVisibility(View.VISIBLE);
            liveButton.setText(getActivity().getResources().getString(R.string.events));
            liveButton.setOnClickListener(eventsListener);
        }

        String resourceHome = DataModel.getInstance().getGameData().getFixture().getHomeId()+"_shirt_of";
        int resourceIdHome = getActivity().getBaseContext().getResources()
                .getIdentifier(resourceHome, "drawable", getActivity()
                        .getBaseContext().getPackageName());
        mHomeBadge.setBackgroundResource(resourceIdHome);
        mHomeTeam.setText("" + DataModel.getInstance().getTeamNameById(DataModel.getInstance().getGameData().getFixture().getHomeId()));

        String resourceAway = DataModel.getInstance().getGameData().getFixture().getAwayId()+"_shirt_of";
        int resourceIdAway = getActivity().getBaseContext().getResources()
                .getIdentifier(resourceAway, "drawable", getActivity()
                        .getBaseContext().getPackageName());
        mAwayBadge.setBackgroundResource(resourceIdAway);
        mAwayTeam.setText("" + DataModel.getInstance().getTeamNameById(DataModel.getInstance().getGameData().getFixture().getAwayId()));

        // Re-read just before drawing, so setupPitch uses the latest pick from DataModel.
        mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
        setupPitch(true, null);

        if (DataModel.getInstance().getGameData().getGameState().equals("post_match"))
        {
            // Shown as home then away score, e.g. "2 : 1".
            mScore.setText(DataModel.getInstance().getGameData().getFixture().getHomeScore()+" : "+DataModel.getInstance().getGameData().getFixture().getAwayScore());
            mMinute.setText(getActivity().getResources().getString(R.string.full_time));
        }
        else if (DataModel.getInstance().getGameData().getGameState().equals("lineup_announced"))
        {
            mMinute.setText(getActivity().getResources().getString(R.string.kick_off));
            Log.d(TAG, "timeSecsToKickoff");
            // The same countdown as in setupManagersLineupData: the value is treated as
            // milliseconds, and the display is minutes mod 60 plus seconds.
            long timeSecsToKickoff = DateFormats.differenceBetweenNowDate("dd/MM/yyyy HH:mm:ss", DataModel.getInstance().getKickOffDate());
            CountDownTimer timer = new CountDownTimer(timeSecsToKickoff, 1000)
            {
                public void onTick(long millisUntilFinished)
                {
                    int seconds =  ((int) (millisUntilFinished / 1000))%60;
                    int minutes= ((int) (millisUntilFinished / (1000*60)%60));
                    mScore.setText(minutes+"m "+seconds+"s");

                }

                public void onFinish()
                {
                    // The user may have left the screen before kick-off.
                    if (getActivity() != null)
                        mScore.setText(getActivity().getResources().getString(R.string.kick_off));
                }

            }.start();
        }

        // Runs last, because the substitution markers are added to the player views that
        // setupPitch has just created.
        setupManagersSubs();
    }

    /**
     * Waits about 600 ms on a worker thread, then, on the UI thread, adds a circle with the
     * substitution minute to each player in mLiveTeam whose id appears in the game's list of
     * substitutions made.
     */
    public void setupManagersSubs()
    {
        Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // CountDownTimer creates a Handler on the thread that builds it, and a plain
                // thread has no looper until prepare is called.
                Looper.prepare();
                // The 1000 ms interval is longer than the 600 ms total, so the timer serves only
                // as a delay before onFinish, and onTick does nothing.
                new CountDownTimer(600, 1000) {

                    public void onTick(long millisUntilFinished) {}

                    public void onFinish()
                    {
                        // The timer finishes on the worker thread, whose looper has then done its
                        // work; views may only be touched on the UI thread, so the work is posted
                        // there, while the fragment still has its activity.
                        Looper.myLooper().quit();
                        if (getActivity() == null)
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty substitutions list leaves every player view
                                // untouched.
                                if (DataModel.getInstance().getGameData().getManagersSubsMade() != null)
                                {
                                    if (DataModel.getInstance().getGameData().getManagersSubsMade().size() != 0)
                                    {
                                        // Matches substitutions to team players by player id,
                                        // checking each pair, so the cost is substitutions times
                                        // players.
                                        for (Players p : DataModel.getInstance().getGameData().getManagersSubsMade())
                                        {
                                            for (Players l : mLiveTeam.getTeamList())
                                            {
                                                if (p.getPlayerId().equals(l.getPlayerId()))
                                                {
                                                    // The icon row is cleared first, so running this
                                                    // again does not stack a second marker on the same
                                                    // player.
                                                    LinearLayout playerIcons = (LinearLayout) l.getPlayerView().findViewById(R.id.sub_icons);
                                                    playerIcons.removeAllViews();
                                                    CustomTextView minute = new CustomTextView(getActivity().getBaseContext());
                                                    minute.setTypeFace(getString(R.string.font_bold));
                                                    // Appending "" turns the minute into text for the
                                                    // marker.
                                                    minute.setText(p.getMinuteSubedOff()+"");
                                                    minute.setTextColor(Color.BLACK);
                                                    minute.setTextSize((float)8);
                                                    minute.setBackground(getActivity().getResources().getDrawable(R.drawable.subs_circle_background));
                                                    // Padding is in raw pixels around the small text,
                                                    // sized to the circle background.
                                                    minute.setPadding(9, 9, 9, 9);
                                                    playerIcons.addView(minute);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        });

                    }

                }.start();
                // This keeps the worker thread processing messages so the timer's callback is
                // delivered; onFinish quits it.
                Looper.loop();
            }
        });
        thread.start();
    }

    // when the player is clicked on 
    @Override
    public void playerClicked(Players player, View v)
    {
        // Only the player id is passed; PlayerActivity receives nothing else about the player.
        Intent i = new Intent(getActivity(), PlayerActivity.class);
        i.putExtra(Values.PLAYERID, player.getPlayerId());
        startActivity(i);
    }

    /**
     * Applies a game-data refresh on the UI thread: if the pick is still empty it starts another
     * three-minute wait; otherwise it draws the team and removes the waiting overlay.
     */
    public void updateManagerData()
    {
        // A poll may end after the fragment has left its activity.
        if (getActivity() == null)
            return;
        // runOnUiThread runs the code at once when already on the UI thread, as it is when
        // checkUpdates' success path calls this method.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()  
            {
                // A null or empty list counts as "not yet announced" and leads to another wait
                // rather than a redraw.
                if (DataModel.getInstance().getGameData().getManagersPick().getTeamList() ==null || DataModel.getInstance().getGameData().getManagersPick().getTeamList().size() == 0)
                {
                    setupManagerUpdate();
                }
                else
                {
                    Log.d(TAG,"updating managers team");
                    mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
                    setupPitch(true, null);
                    // Hides the overlay that setupManagersLineupData showed while the team was
                    // empty.
                    mPitchView.findViewById(R.id.pitch_layout_overlay).setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Called by the paging host whenever this page is shown or hidden.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser)
        {
            DataModel.getInstance().setIfOnLivePitch(null);
        }

        // Every show or hide starts a new task, because an AsyncTask instance can be executed only
        // once.
        new checkUpdates().execute(isVisibleToUser);


    }

    /**
     * Runs off the UI thread. When the page becomes visible in lineup_announced, it requests game
     * data; when the page is hidden, it cancels and clears the pending poll.
     */
    private class checkUpdates extends AsyncTask<Boolean, Void, Void>
    {
        @Override
        protected Void doInBackground(Boolean... values)
        {
            // Only lineup_announced triggers a fetch on becoming visible; in other states a
            // visible page does nothing here.
            if (values[0])
            {
                Log.d(TAG, "managers pick visible");
                if (DataModel.getInstance().getGameData().getGameState().equals("lineup_announced"))
                {
                    ApiObserver observer = new ApiObserver() {
                        @Override
                        public void onSuccess() {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateManagerData();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            // An error message containing "access token" goes to accessTokenError;
                            // any other error, or a null message, starts the three-minute wait.
                            if (errorString != null && errorString.contains("access token")) {
                                accessTokenError();
                            } else {
                                setupManagerUpdate();
                            }
                        }
                    };
                    Log.d(TAG, "managers update gameData");
                    // The request is started from the background thread, and the observer above
                    // handles its result.
                    DataModel.getInstance().getApiCalls().gameData(observer);
                }
            }
            else
            {
                Log.d(TAG,"managers pick invisible");
                if (mTimer != null)
                {
                    Log.d(TAG, "Timer cancelled");
                    mTimer.cancel();
                    // Cleared after cancelling, so a later hide finds no timer and skips the
                    // cancel.
                    mTimer = null;
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void value)
        {
        }
    }

    /**
     * Starts, or restarts, the three-minute wait; when it ends, game data is requested again.
     * Success leads to updateManagerData, which starts another wait while the team stays empty, so
     * polling repeats until players arrive or the page is hidden.
     */
    private void setupManagerUpdate()
    {
        // The wait runs on the UI thread's looper, also when a request's error, on a worker
        // thread, asks for it.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            // The call is re-posted to the main looper, and the method returns; the re-posted call
            // passes the check and creates the timer there.
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    setupManagerUpdate();
                }
            });
            return;
        }
        // 180000 ms is three minutes, with an empty onTick. Each call replaces the reference in
        // mTimer, and only the timer held there can be cancelled by checkUpdates.
        mTimer = new CountDownTimer(180000, 1000)
        {
            public void onTick(long millisUntilFinished){}
            public void onFinish()
            {
                ApiObserver observer = new ApiObserver()
                {
                    @Override
                    public void onSuccess()
                    {
                        // Either draws the team or, if the list is still empty, schedules the next
                        // wait.
                        updateManagerData();
                    }
                    
                    @Override
                    public void onError(int errorCode, String errorString)
                    {
                        // An "access token" message goes to accessTokenError; any other error starts
                        // another wait.
                        if (errorString != null && errorString.contains("access token"))
                        {
                            accessTokenError();
                        } else
                        {
                            setupManagerUpdate();
                        }
                    }
                };
                // The next refresh is requested only when the three-minute wait has fully run out.
                DataModel.getInstance().getApiCalls().gameData(observer);
            }
        }.start();
    }

}
