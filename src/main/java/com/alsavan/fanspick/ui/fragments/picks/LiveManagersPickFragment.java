/*
 * Shows a live match's managers pick on a pitch, under a header with both teams' shirts, names and
 * score, a running match clock and minute badges for subbed-off players, and keeps it current by
 * polling. onCreateView builds everything through setLiveManagers, and becoming visible
 * (setUserVisibleHint(true), or onResume after a pause) sends a fixture summary request and a
 * managers update request. Each success handler redraws, then calls Countdown to wait one minute
 * before update() sends the next request, so two separate one-minute polling chains run. The
 * current match minute lives in the DataModel singleton: the chronometer tick writes it, and
 * fixture updates and break states overwrite it. The two CountDownTimer fields hold each chain's
 * pending wait, so pausing or hiding the fragment can cancel them.
 */
package com.alsavan.fanspick.ui.fragments.picks;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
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
import com.alsavan.fanspick.ui.EventsActivity;
import com.alsavan.fanspick.ui.PlayerActivity;
import com.alsavan.fanspick.ui.custom.PitchLayout;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Config;
import com.alsavan.library.tools.Log;
import com.alsavan.library.ui.TextUI.CustomButton;
import com.alsavan.library.ui.TextUI.CustomTextView;

public class LiveManagersPickFragment extends PitchFragment {

    /**
     * Holds the fragment most recently created by newInstance(); each call replaces it.
     */
    private static LiveManagersPickFragment instance;
    /**
     * Text shown instead of the clock for half time and full time; setupMatchState fills it.
     */
    private TextView mBreakTime;
    private Chronometer mMinute;
    /**
     * setupMatchState shows child 0 with mBreakTime's text for breaks and full time, and child 1
     * while a half is being played.
     */
    private ViewFlipper mMinuteFlipper;
    /**
     * The pending fixture (or half time) poll and the pending managers poll; onPause() and
     * setUserVisibleHint(false) cancel both, and onResume() starts the polls that a pause stopped.
     */
    CountDownTimer mTimer;
    CountDownTimer mManagersTimer;
    /**
     * Set by onPause only when at least one poll timer was pending and got cancelled; onResume
     * uses it to decide whether to restart polling, then clears it.
     */
    private boolean mPollsPaused;
    /**
     * Update types passed to Countdown and update(); MANAGERS_UPDATE routes its timer into
     * mManagersTimer, and the other two share mTimer.
     */
    private final int FIXTURE_UPDATE = 1;
    private final int MANAGERS_UPDATE = 2;
    private final int HALF_TIME_UPDATE = 3;

    public static LiveManagersPickFragment newInstance() {
        instance = new LiveManagersPickFragment();
        return instance;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPitchView = inflater.inflate(R.layout.managers_fragment, container, false);
        // The layout must be inflated into mPitchView first, because setLiveManagers and the later
        // update methods look up their views inside it.
        setLiveManagers();
        setupSponsors();
        return mPitchView;
    }

    /**
     * Lays out the pitch and fills the match header from the current fixture, then draws the
     * managers pick, seeds and starts the clock, and schedules the sub-off badges; it assumes the
     * game data and its fixture are already loaded.
     */
    public void setLiveManagers() {
        mPitchLayout = (PitchLayout) mPitchView.findViewById(R.id.pitch_layout);
        ImageView pitchBackground = (ImageView) mPitchView.findViewById(R.id.pitch_background);
        // Both heights scale with the screen width and are truncated by the int cast; for example,
        // a width of 1080 and a ratio of 0.75 give a height of 810.
        RelativeLayout.LayoutParams pitchBackgroundParams =
                new RelativeLayout.LayoutParams(Config.WIDTH,
                        (int) (Config.WIDTH * Values.PITCH_RATIO));
        pitchBackgroundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pitchBackground.setLayoutParams(pitchBackgroundParams);

        RelativeLayout.LayoutParams pitchParams = new RelativeLayout.LayoutParams(
                Config.WIDTH,
                (int) (Config.WIDTH * Values.PITCH_SHIRT_RATIO));
        pitchParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPitchLayout.setLayoutParams(pitchParams);

        CustomButton liveFixture = (CustomButton) mPitchView.findViewById(R.id.live_managers_layout);
        liveFixture.setOnClickListener(liveManagersListener);
        ImageView mHomeBadge = (ImageView) mPitchView.findViewById(R.id.home_team_shirt);
        ImageView mAwayBadge = (ImageView) mPitchView.findViewById(R.id.away_team_shirt);
        TextView mHomeTeam = (TextView) mPitchView.findViewById(R.id.home_team_name);
        TextView mAwayTeam= (TextView) mPitchView.findViewById(R.id.away_team_name);
        mMinuteFlipper = (ViewFlipper) mPitchView.findViewById(R.id.match_state_flipper);
        mBreakTime= (TextView) mPitchView.findViewById(R.id.live_game_time);
        mMinute= (Chronometer) mPitchView.findViewById(R.id.live_game_time_chron);
        TextView mScore = (TextView) mPitchView.findViewById(R.id.live_game_score);
        // The drawable name is built from the team id, so a home id of 14 looks up "14_shirt_of";
        // getIdentifier returns 0 when no such drawable exists, and a resource id of 0 leaves the
        // badge with no background.
        String homeShirt = DataModel.getInstance().getGameData().getFixture().getHomeId() + "_shirt_of";
        int  homeId = getActivity().getBaseContext().getResources().getIdentifier(homeShirt, "drawable", getActivity().getBaseContext().getPackageName());
        mHomeBadge.setBackgroundResource(homeId);
        // Concatenating with "" turns whatever getTeamNameById returns into text, so a null name
        // would show as "null".
        mHomeTeam.setText("" +DataModel.getInstance().getTeamNameById(
                DataModel.getInstance().getGameData().getFixture().getHomeId()));
        String awayShirt = DataModel.getInstance().getGameData().getFixture().getAwayId() + "_shirt_of";
        int  awayId = getActivity().getBaseContext().getResources().getIdentifier(awayShirt, "drawable", getActivity().getBaseContext().getPackageName());
        mAwayBadge.setBackgroundResource(awayId);
        mAwayTeam.setText("" +DataModel.getInstance().getTeamNameById(DataModel.getInstance().getGameData().getFixture().getAwayId()));
        mScore.setText(DataModel.getInstance().getGameData().getFixture().getHomeScore()+" : "+ DataModel.getInstance().getGameData().getFixture().getAwayScore());
        // mLiveTeam must hold the new pick before setupPitch draws it; setupManagersSubs later
        // searches this same team list for the subbed-off players.
        mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
        setupPitch(true, null);

        // A stored minute of -1 means no clock value has been kept yet, so the fixture's match
        // minute seeds it; otherwise the minute kept in DataModel is reused, and the clock
        // continues from where it was.
        if (DataModel.getInstance().getMinutes() == -1) {
            DataModel.getInstance().setMinutes(DataModel.getInstance().getGameData().getFixture().getMatchMinute());
        }

        setupMatchState(true);
        setupManagersSubs();
    }

    /**
     * Waits about 600 ms, then puts one circle with the minute each player came off into the
     * sub_icons box of that player's view. The CountDownTimer runs on a new worker thread with its
     * own looper, and the view work is posted back to the UI thread.
     */
    public void setupManagersSubs(){
            new Thread(new Runnable() {
                public void run() {
                    // A CountDownTimer needs a looper on the thread that creates it, so this
                    // thread gets one before the timer is built.
                    Looper.prepare();
                    // After a short delay, mark subbed-off players with the minute they left
                    new CountDownTimer(600, 1000) {


                        public void onTick(long millisUntilFinished) {

                        }
                        public void onFinish() {
                            // The thread's looper has done its work; without an activity there is nothing to mark.
                            Looper.myLooper().quit();
                            if (getActivity() == null)
                                return;
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null or empty list of subs made leaves every player view
                                    // as it is.
                                    if (DataModel.getInstance().getGameData().getManagersSubsMade() != null && DataModel.getInstance().getGameData().
                                            getManagersSubsMade().size() != 0) {

                                        // Players are matched by id, and setupPitch has already
                                        // made the view of each player in the team list. Clearing
                                        // sub_icons before adding the circle means that the
                                        // repeated calls from each fixture update give one badge
                                        // rather than a growing stack.
                                        for (Players p : DataModel.getInstance().getGameData().getManagersSubsMade()) {
                                            for (Players l : mLiveTeam.getTeamList()) {
                                                if (p.getPlayerId().equals(l.getPlayerId())) {
                                                    LinearLayout playerIcons = (LinearLayout) l.getPlayerView().findViewById(R.id.sub_icons);
                                                    playerIcons.removeAllViews();
                                                    CustomTextView minute = new CustomTextView(getActivity().getBaseContext());
                                                    minute.setTypeFace(getString(R.string.font_bold));
                                                    minute.setText("" + p.getMinuteSubedOff());
                                                    minute.setTextColor(Color.BLACK);
                                                    minute.setTextSize(8);
                                                    minute.setBackground(getActivity().getResources().getDrawable(R.drawable.subs_circle_background));
                                                    // The 9-pixel padding on every side gives the minute
                                                    // room inside the circle background.
                                                    minute.setPadding(9,9,9,9);
                                                    playerIcons.addView(minute);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            }
                    }.start();
                    // Blocks this worker thread so the timer can run; the quit() in onFinish ends
                    // the loop, and then the thread finishes.
                    Looper.loop();
                }
            }).start();
    }

    /**
     * Opens the events screen and passes the title to show: the "live" string while the game state
     * is exactly "live", otherwise the "events" string.
     */
    public View.OnClickListener liveManagersListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), EventsActivity.class);
            if (DataModel.getInstance().getGameData().getGameState().equals("live")) {
                i.putExtra(Values.WEBVIEW_ACTIONTITLE, getString(R.string.live));
            } else {
                i.putExtra(Values.WEBVIEW_ACTIONTITLE, getString(R.string.events));
            }
            startActivity(i);

        }
    };

    @Override
    public void playerClicked(Players Players, View v) {
        Intent i = new Intent(getActivity(), PlayerActivity.class);
        i.putExtra(Values.PLAYERID, Players.getPlayerId());
        startActivity(i);
    }

    /**
     * When updateTimer is true, restarts the chronometer from the minute kept in DataModel. It
     * then picks what the flipper shows from the fixture's live state, or from the fixture state
     * when there is no live state. Any state not listed leaves the flipper and texts unchanged.
     */
    public void setupMatchState(Boolean updateTimer) {
        Log.d(TAG, "** UPDATE TIMER " + updateTimer);
        if (updateTimer) {
            Log.d(TAG, "*** MANAGERS LIVE " + DataModel.getInstance().getGameData().getFixture().getMatchMinute());
            // Backdating the base by the stored minutes makes the chronometer read that many
            // minutes already elapsed; for example, a minute of 30 puts the base 1,800,000 ms
            // before now.
            long chronBase= SystemClock.elapsedRealtime()-
                    (DataModel.getInstance().getMinutes() * 60 * 1000);
            // At half time the clock is reset to 44 minutes. The running clock is then hidden
            // behind the half-time text, because the switch below shows flipper child 0.
            if ("HalfTime".equals(DataModel.getInstance().getGameData().getFixture().getLiveState())) {
                DataModel.getInstance().setMinutes(44);
                chronBase = SystemClock.elapsedRealtime()-
                        (DataModel.getInstance().getMinutes() * 60 * 1000);
            }
            mMinute.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                public void onChronometerTick(Chronometer cArg) {
                    // Splits the elapsed time into hours, minutes and seconds; for example,
                    // 5,430,000 ms gives h = 1, m = 1,830,000 / 60,000 = 30 and s = 30, which is
                    // stored as 90 minutes. The int cast applies to the difference before the
                    // integer division.
                    long time = SystemClock.elapsedRealtime() - cArg.getBase();
                    int h = (int) (time / 3600000);
                    int m = (int) (time - h * 3600000) / 60000;
                    int s = (int) (time - h * 3600000 - m * 60000) / 1000;
                    // Seconds below ten get a leading zero, so 5 becomes "05".
                    String sec;
                    if (s < 10) {
                        sec = "0" + s;
                    } else {
                        sec = "" + s;
                    }
                    // Writing the whole minutes back keeps DataModel's minute in step with the
                    // visible clock, so updateFixtureData can compare it with the server's match
                    // minute.
                    DataModel.getInstance().setMinutes((h*60+m));
                    // The text replaces the chronometer's own format with whole minutes only, such
                    // as "90 minutes".
                    cArg.setText(""+DataModel.getInstance().getMinutes()+" minutes");


                }
            });
            // The base is set before start() so that the first tick already counts from the
            // backdated time.
            mMinute.setBase(chronBase);
            mMinute.start();
        }
        String liveState = DataModel.getInstance().getGameData().getFixture().getLiveState();

        if (liveState == null) {
            liveState = DataModel.getInstance().getGameData().getFixture().getFixtureState();
        }

        Log.d(TAG, "*** MATCH STATE " + liveState);

        switch (liveState) {
            case "FirstHalf":
                mMinuteFlipper.setDisplayedChild(1);
                Log.d(TAG, "*** MATCH STATE SWITCH FIRST_HALF");

                break;
            case "ExtraFirstHalf":
                mMinuteFlipper.setDisplayedChild(1);
                Log.d(TAG, "*** MATCH STATE SWITCH FIRST_HALF_EXTRA");
                break;
            case "HalfTime":
                mMinuteFlipper.setDisplayedChild(0);
                mBreakTime.setText(getString(R.string.half_time));
                Log.d(TAG, "*** MATCH STATE SWITCH HALF_TIME");
                break;
            case "ExtraHalfTime":
                mMinuteFlipper.setDisplayedChild(0);
                mBreakTime.setText(getString(R.string.half_time));
                Log.d(TAG, "*** MATCH STATE SWITCH HALF_TIME_EXTRA");
                break;
            case "SecondHalf":
                mMinuteFlipper.setDisplayedChild(1);
                Log.d(TAG, "*** MATCH STATE SWITCH SECOND_HALF");
                break;
            case "ExtraSecondHalf":
                mMinuteFlipper.setDisplayedChild(1);
                Log.d(TAG, "*** MATCH STATE SWITCH SECOND_HALF_EXTRA");
                break;
            case "FullTime":
                mMinuteFlipper.setDisplayedChild(0);
                // Only this branch looks the text view up again when the field is null, before
                // writing the full-time text.
                if (mBreakTime == null) {
                    mBreakTime = (TextView) mPitchView.findViewById(R.id.live_game_time);

                }
                mBreakTime.setText(getString(R.string.full_time));

                Log.d(TAG, "*** MATCH STATE SWITCH FULL_TIME");
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the UI thread after a fixture summary request succeeds: it refreshes the team, score
     * and sub badges, brings the clock into line with the server, then chooses the next step of
     * the fixture chain. It does nothing when the fragment has no activity.
     */
    public void updateFixtureData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
                    TextView mScore = (TextView) mPitchView.findViewById(R.id.live_game_score);
                    mScore.setText(DataModel.getInstance().getGameData().getFixture().getHomeScore() + " : "
                            + DataModel.getInstance().getGameData().getFixture().getAwayScore());
                    setupManagersSubs();

                    // Becomes true when the clock must be restarted. That is the case at half
                    // time, or when the server's minute is strictly ahead of the local one, since
                    // >= combined with != means >. For example, server 52 against local 50 stores
                    // 52 and restarts the clock. Server 49 against local 50 leaves the local clock
                    // running.
                    Boolean minuteNotMatch = false;
                    if ("HalfTime".equals(DataModel.getInstance().getGameData().getFixture().getLiveState())) {
                        DataModel.getInstance().setMinutes(44);
                        minuteNotMatch = true;
                    }
                    else if (DataModel.getInstance().getGameData().getFixture().getMatchMinute() >= DataModel.getInstance().getMinutes() &&
                            !(DataModel.getInstance().getGameData().getFixture().getMatchMinute() == DataModel.getInstance().getMinutes())) {
                        minuteNotMatch = true;
                        DataModel.getInstance().setMinutes(DataModel.getInstance().getGameData().getFixture().getMatchMinute());
                    }
                    Log.d(TAG, "*** UPDATING COUTDOWN - minute match " + minuteNotMatch + ", minute " + DataModel.getInstance().getGameData().getFixture().getMatchMinute());
                    Log.d(TAG, "*** STATE - " + DataModel.getInstance().getGameData().getFixture().getLiveState());
                    // During either break the clock is pinned at 44 and restarted, and the next
                    // request in one minute is a HALF_TIME_UPDATE.
                    if ("HalfTime".equals(DataModel.getInstance().getGameData().getFixture().getLiveState())) {
                        DataModel.getInstance().setMinutes(44);
                        setupMatchState(true);
                        Countdown(1, HALF_TIME_UPDATE);
                    } else if ("ExtraHalfTime".equals(DataModel.getInstance().getGameData().getFixture().getLiveState())) {
                        DataModel.getInstance().setMinutes(44);
                        setupMatchState(true);
                        Countdown(1, HALF_TIME_UPDATE);
                    } else if ("FullTime".equals(DataModel.getInstance().getGameData().getFixture().getLiveState())) {
                        setupMatchState(minuteNotMatch);
                        DataModel.getInstance().reloadGameData();
                    } else {
                        Log.d(TAG, "*** updating fixture data");
                        setupMatchState(minuteNotMatch);
                        Countdown(1, FIXTURE_UPDATE);
                    }

                }
            });
        }
    }

    /**
     * Runs on the UI thread after a managers update request succeeds: it redraws the pitch from
     * the fresh managers pick, then schedules the next managers request in one minute. It does
     * nothing without an activity.
     */
    public void updateManagersData() {
        if (getActivity()!= null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        Log.d(TAG, "updating managers data");
                        mLiveTeam = DataModel.getInstance().getGameData().getManagersPick();
                        setupPitch(true, null);
                    Countdown(1, MANAGERS_UPDATE);
                }

            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only pending timers are counted; a request already in flight has no timer, and its own
        // callback schedules the next wait.
        mPollsPaused = mTimer != null || mManagersTimer != null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mManagersTimer != null) {
            mManagersTimer.cancel();
            mManagersTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPollsPaused) {
            mPollsPaused = false;
            // Polling restarts by sending both requests at once rather than waiting out the rest
            // of the cancelled minute.
            setUserVisibleHint(true);
        }
    }

    /**
     * When the fragment becomes visible, clears DataModel's live-pitch setting and starts both
     * polling chains with an immediate request each. When it becomes hidden, cancels both pending
     * timers; requests already in flight are not cancelled.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            DataModel.getInstance().setIfOnLivePitch(null);
            Log.d(TAG, "managers pick visible");
            ApiObserver observer = new ApiObserver() {
                @Override
                public void onSuccess() {
                    updateFixtureData();

                }

                @Override
                public void onError(int errorCode, String errorString) {
                    // In both first-request observers, an error message containing "access token"
                    // goes to accessTokenError(), and any other message ends the chain with no
                    // retry. A no-internet error shows a dialog and also ends the chain. Any other
                    // error retries in one minute.
                    if (errorString != null) {
                        if (errorString.contains("access token")) {
                            accessTokenError();
                        }
                    } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                        noInternetDialog(getActivity());
                    } else {
                        // The error callback may not run on the UI thread, so the retry is posted
                        // to it through the activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Countdown(1, FIXTURE_UPDATE);
                            }

                        });
                    }
                }

            };
            // Both requests are sent back to back; each observer only ever feeds its own chain.
            DataModel.getInstance().getApiCalls().fixtureSummary(observer);
            ApiObserver managersObserver = new ApiObserver() {
                @Override
                public void onSuccess() {
                    updateManagersData();

                }

                @Override
                public void onError(int errorCode, String errorString) {
                    if (errorString != null) {
                        if (errorString.contains("access token")) {
                            accessTokenError();
                        }
                    } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                        noInternetDialog(getActivity());
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Countdown(1, MANAGERS_UPDATE);
                            }

                        });
                    }
                }

            };
            DataModel.getInstance().getApiCalls().managersUpdate(managersObserver);
        } else {
            Log.d(TAG, "managers pick invisible");
            if (mTimer != null) {
                Log.d(TAG, "Timer cancelled");
                mTimer.cancel();
                mTimer = null;
            }
            if (mManagersTimer != null) {
                mManagersTimer.cancel();
                mManagersTimer = null;
            }
        }
    }

    /**
     * Starts a timer of the given number of minutes, then runs update(updateType). Ticks are
     * ignored; only onFinish matters. The timer replaces its chain's timer. It runs on the UI
     * thread's looper, also when a request's error, on a worker thread, asks for it.
     */
    private void Countdown(final int minute, final int updateType) {
        // When this is called from a worker thread, as the request error callbacks in update() do,
        // it re-posts itself to the main looper. The CountDownTimer then binds to the UI thread,
        // and its onFinish runs there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Countdown(minute, updateType);
                }
            });
            return;
        }

        // The duration is given in milliseconds, so a minute of 1 gives 60,000 ms.
        CountDownTimer timer = new CountDownTimer(minute * 60 * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                Log.d(TAG, "countdown " + updateType);
                update(updateType);

            }
        }.start();
        // Storing the timer by chain lets onPause and a hidden fragment cancel the right pending
        // wait.
        if (updateType == MANAGERS_UPDATE) {
            mManagersTimer = timer;
        } else {
            mTimer = timer;
        }
    }

    /**
     * Sends the request for the given update type; the observer's success handler redraws and
     * schedules the next wait. FIXTURE_UPDATE and MANAGERS_UPDATE retry in one minute after a
     * no-internet dialog or any other error. HALF_TIME_UPDATE stops after a no-internet dialog and
     * goes back to FIXTURE_UPDATE on other errors. An access token error stops every chain.
     */
    private void update(int updateType) {

        switch (updateType) {

            case FIXTURE_UPDATE:
                ApiObserver fixtureObserver = new ApiObserver() {
                    @Override
                    public void onSuccess() {
                        updateFixtureData();
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        // A message containing "access token" stops the chain. Any other message
                        // falls through to the error-code checks, so it still leads to a retry.
                        if (errorString != null && errorString.contains("access token")) {
                            accessTokenError();
                        } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                            noInternetDialog(getActivity());
                            Countdown(1, FIXTURE_UPDATE);
                        } else {
                            Countdown(1, FIXTURE_UPDATE);
                        }
                    }

                };
                DataModel.getInstance().getApiCalls().fixtureSummary(fixtureObserver);
                break;
            case MANAGERS_UPDATE:
                ApiObserver managerObserver = new ApiObserver() {
                    @Override
                    public void onSuccess() {
                        updateManagersData();
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        if (errorString != null && errorString.contains("access token")) {
                            accessTokenError();
                        } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                            noInternetDialog(getActivity());
                            Countdown(1, MANAGERS_UPDATE);
                        } else {
                            Countdown(1, MANAGERS_UPDATE);
                        }

                    }

                };
                DataModel.getInstance().getApiCalls().managersUpdate(managerObserver);
                break;
            // Sends the same fixture summary request, and its success goes through
            // updateFixtureData. That method decides from the new state whether the break
            // continues or the match resumes.
            case HALF_TIME_UPDATE:
                ApiObserver halfObserver = new ApiObserver() {
                    @Override
                    public void onSuccess() {
                        updateFixtureData();
                    }

                    @Override
                    public void onError(int errorCode, String errorString) {
                        // Unlike the two cases above, any error message here, with or without
                        // "access token", ends the chain without a retry.
                        if (errorString != null) {
                            if (errorString.contains("access token")) {
                                accessTokenError();
                            }
                        } else if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                            noInternetDialog(getActivity());
                        } else {
                            // A general failure during a break resumes the ordinary fixture chain
                            // rather than the half-time one.
                            Countdown(1, FIXTURE_UPDATE);
                        }

                    }

                };
                DataModel.getInstance().getApiCalls().fixtureSummary(halfObserver);
                break;

        }

    }


}
