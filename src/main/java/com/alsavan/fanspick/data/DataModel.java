/*
 * Serves as the app-wide singleton for session state. It wraps a private SharedPreferences file,
 * the API client, an S3 client, cached user, sponsor and game data, notification counters and the
 * activity currently shown. Values are cached in fields and mirrored either to preferences or to
 * lookups in the UserData, Sponsor and Teams tables, so they survive restarts. Counter changes
 * recompute the total and, when MenuActivity is current, pass it to the navigation badge on the UI
 * thread. The game state drives scheduling: setIntermittentGameUpdates either arms an alarm or
 * starts a one-minute timer whose end calls reloadGameData, which refetches and recreates the
 * activity if the state changed.
 */
package com.alsavan.fanspick.data;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Looper;
import android.os.StrictMode;

import com.alsavan.fanspick.ApplicationController;
import com.alsavan.fanspick.data.network.APICalls;
import com.alsavan.fanspick.objects.GameData;
import com.alsavan.fanspick.objects.Leagues;
import com.alsavan.fanspick.objects.Sponsor;
import com.alsavan.fanspick.objects.UserData;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.fanspick.receivers.AlarmReceiver;
import com.alsavan.fanspick.ui.MenuActivity;
import com.alsavan.library.tools.DateFormats;
import com.alsavan.library.tools.Log;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DataModel {
    private final String TAG = getClass().getSimpleName();

    public Context                  mContext;

    private APICalls                mCalls;

    private UserData                mUser;

    private Sponsor                 mSponsor;

    public AmazonS3Client           mAmazonS3Client;

    /**
     * Shared instance created on first use by getInstance; being public and non-final, other code
     * can also read or replace it directly.
     */
    public static DataModel         mInstance = null;

    private GameData                mGameData;

    public SharedPreferences        mPreference;

    /**
     * Single Gson instance used to turn GameData into and out of the game_data preference.
     */
    private Gson                    mGson = new GsonBuilder().create();

    public int                      mChatNotifications = 0;

    public int                      mFriendRequestNotification = 0;

    /**
     * Kept equal to mChatNotifications plus mFriendRequestNotification after every counter change;
     * this is the value passed to the menu badge.
     */
    public int                      mTotalNotification = 0;

    /**
     * Set by setCurrentActivity; the notification methods compare its simple name with
     * MenuActivity to decide whether to refresh the badge.
     */
    public Class                    mCurrentClass;

    public Activity                 mCurrentActivity;

    /**
     * Stays -1 until setMinutes is called; nothing here reads it besides getMinutes.
     */
    public int                      mMinutes = -1;

    /**
     * Boxed, so it is null until setIfOnLivePitch runs, and getLivePitch returns null before then.
     */
    public Boolean                  mLivePitch;

    public DataModel(Context context) {
        this.mContext = context;
        this.mPreference = mContext.getSharedPreferences("744ee30f53ec7692a65d76bbedfd60b4a66ec7602de0ce8dc07fb084b90e0754", 0);
        this.mCalls = new APICalls(this.mContext);
        // Runs after mPreference is assigned because it loads the saved counters from it; the S3
        // client is built eagerly here, so getAmazonS3Client normally returns this one.
        setupNotifications();
        setupAmazonS3Client();
    }

    /**
     * Creates the shared instance on the first call from ApplicationController's context and
     * returns that same object on every later call.
     */
    public static DataModel getInstance() {
        if (DataModel.mInstance == null) {
            DataModel.mInstance = new DataModel(ApplicationController.getContext());
        }
        return mInstance;
    }

    public APICalls getApiCalls() {
        return this.mCalls;
    }

    public Gson getGson() {
        return this.mGson;
    }

    // ============================== Live pitch =========================

    /**
     * Set true for if the game on is live pitch
     */
    public void setIfOnLivePitch(Boolean onLivePitch) {
        this.mLivePitch = onLivePitch;
    }

    /**
     * Returns true if app is on live pitch
     */
    public Boolean getLivePitch() {
        return this.mLivePitch;
    }

    // ===================================================================

    /**
     * Set minutes
     */
    public void setMinutes(int min) {
        this.mMinutes = min;
    }

    /**
     * Get minutes
     */
    public int getMinutes() {
        return this.mMinutes;
    }

    /**
     * Returns the local stored user data
     */
    public UserData getUserData() {
        // Returns the cached user when set; otherwise looks up the UserData row whose user_id
        // matches the saved id (-1 if none saved). When no row matches, null is returned and
        // cached, so the lookup runs again on the next call.
        UserData userData;
        Log.d(TAG, "UserData null");
        if (this.mUser != null) {
            userData =  this.mUser;
        } else {
            Log.d(TAG, "UserData null");
            int id = this.mPreference.getInt("user_id", -1);
        List<UserData> userLocal = UserData.find(UserData.class, "user_id = ?", ""+id);
        userData =  null;
        if (userLocal.size() != 0) {
            userData =  userLocal.get(0);
        }
        this.mUser = userData;
        }
        return userData;
    }

    /**
     * Caches the matching UserData row if one exists and keeps the previous cached user otherwise;
     * the id is saved either way, so getUserId and later lookups use it.
     */
    public void setUserData(int id) {
        List<UserData> userLocal = UserData.find(UserData.class, "user_id = ?", ""+id);
        if (userLocal.size() != 0) {
            this.mUser =  userLocal.get(0);
        }
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putInt("user_id", id).apply();
    }

    public void setSponsor(Sponsor sponsor) {
        this.mSponsor = sponsor;
    }

    /**
     * Loads the first Sponsor row for the saved user id on first use and caches it; while no such
     * row exists it returns null and the query runs again on each call.
     */
    public Sponsor getSponsor() {
        if (mSponsor == null) {
            List<Sponsor> sponsors = Sponsor.find(Sponsor.class, "user_id = ?", ""+getUserId());
            if (sponsors != null && sponsors.size() != 0) {
                this.mSponsor = sponsors.get(0);
            } else {
                return mSponsor;
            }
        }
        return mSponsor;
    }

    /**
     * Permits all operations under StrictMode for the calling thread, so S3 network calls made on
     * it are not rejected, then builds the client with Cognito cached credentials in the EU West 1
     * region.
     */
    public void setupAmazonS3Client() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(ApplicationController.getContext(), "eu-west-1:00000000-0000-0000-0000-000000000000", Regions.EU_WEST_1
        );
        mAmazonS3Client = new AmazonS3Client(credentialsProvider);
    }

    /**
     * Builds the client the same way as setupAmazonS3Client, but only when the public field has
     * been left null.
     */
    public AmazonS3Client getAmazonS3Client() {
        if (mAmazonS3Client == null) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(ApplicationController.getContext(), "eu-west-1:00000000-0000-0000-0000-000000000000", Regions.EU_WEST_1
            );
            this.mAmazonS3Client = new AmazonS3Client(credentialsProvider);
        }

        return mAmazonS3Client;
    }

    /**
     * Stores the flag as text: true gives "true", false gives "false" and null gives "null".
     */
    public void setPushNotifications(Boolean allow) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putString("notifications", ""+allow).apply();
    }

    /**
     * Returns the stored text, or null if setPushNotifications has never run, so a caller gets a
     * string rather than a boolean.
     */
    public String getPushNotifications() {
        return this.mPreference.getString("notifications", null);
    }

    /**
     * Restores both counters from preferences, using 0 when a counter is absent, and recomputes
     * the total; for example, chat 2 and friends 1 give a total of 3.
     */
    public void setupNotifications() {
        this.mChatNotifications = this.mPreference.getInt("chat_notification", 0);
        this.mFriendRequestNotification = this.mPreference.getInt("friend_notification", 0);
        this.mTotalNotification = this.mChatNotifications + this.mFriendRequestNotification;
        Log.d(TAG, "setup notification " + mTotalNotification);
    }

    public int getNotifications() {
        return this.mTotalNotification;
    }

    /**
     * Adds one to the counter for screen index 1 or 3 and saves it. Any other index changes
     * nothing, but the total is still recomputed. Example: with chat 2 and friends 1, index 3
     * gives chat 3 and total 4, which is passed to the navigation adapter for item 1 if
     * MenuActivity is current.
     */
    public void increaseChatNotification(int screenIndex) {
        Log.d(TAG, "increase notification "+screenIndex);
        SharedPreferences.Editor editor = this.mPreference.edit();
        switch (screenIndex) {
            case 1:
                // friends
                this.mFriendRequestNotification++;
                editor.putInt("friend_notification", this.mFriendRequestNotification);
                break;
            case 3:
                // chat
                this.mChatNotifications++;
                editor.putInt("chat_notification", this.mChatNotifications);
                break;
            default:

                break;
        }
        editor.apply();
        this.mTotalNotification = this.mChatNotifications + this.mFriendRequestNotification;
        // The badge is updated only when MenuActivity is the recorded current class.
        // mCurrentActivity must then be non-null, and the update is posted to its UI thread
        // because views may only be changed there.
        if (this.mCurrentClass != null && this.mCurrentClass.getSimpleName().equals(MenuActivity.class.getSimpleName())) {
            this.mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuActivity.mNavigationAdapter.setNewCounterValue(1, mTotalNotification);
                }
            });
        }
    }

    /**
     * Works like increaseChatNotification but adds a whole batch: with friends 1, a notification
     * of 4 at index 1 makes the friends counter 5. Indexes other than 1 and 3 leave both counters
     * as they are.
     */
    public void addMultipleChatNotification(int notification, int screenIndex) {
        Log.d(TAG, "multiple notification type "+screenIndex+", notification "+notification);
        SharedPreferences.Editor editor = this.mPreference.edit();
        switch (screenIndex) {
            case 1:
                //friends
                this.mFriendRequestNotification += notification;
                editor.putInt("friend_notification", this.mFriendRequestNotification);
                break;
            case 3:
                // chat
                this.mChatNotifications += notification;
                editor.putInt("chat_notification", this.mChatNotifications);
                break;
        }
        editor.apply();
        this.mTotalNotification = this.mFriendRequestNotification + this.mChatNotifications;
        if (this.mCurrentClass != null && this.mCurrentClass.getSimpleName().equals(MenuActivity.class.getSimpleName())) {
            this.mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuActivity.mNavigationAdapter.setNewCounterValue(1, mTotalNotification);
                }
            });
        }
    }

    /**
     * Reads the saved counter for index 1 or 3, falling back to the in-memory value when nothing
     * is saved; any other index gives 0.
     */
    public int getNotification(int index) {
        int notification = 0;
        switch(index) {
            case 1:
                notification = this.mPreference.getInt("friend_notification", this.mFriendRequestNotification);
                break;
            case 3:
                notification = this.mPreference.getInt("chat_notification", this.mChatNotifications);
                break;
        }
        return notification;
    }

    /**
     * Subtracts reductionNum from the chosen counter with no lower bound, so chat 2 minus 3 leaves
     * -1 stored and in the total.
     */
    public void removeChatNotification(int reductionNum, int screenIndex) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        switch (screenIndex) {
            case 1:
                this.mFriendRequestNotification -= reductionNum;
                editor.putInt("friend_notification", this.mFriendRequestNotification);
                break;
            case 3:
                this.mChatNotifications -= reductionNum;
                editor.putInt("chat_notification", this.mChatNotifications);
                break;
        }
        editor.apply();
        this.mTotalNotification = this.mChatNotifications + this.mFriendRequestNotification;
        if (this.mCurrentClass != null && this.mCurrentClass.getSimpleName().equals(MenuActivity.class.getSimpleName())) {
            this.mCurrentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MenuActivity.mNavigationAdapter.setNewCounterValue(1, mTotalNotification);
                }
            });
        }
    }

    /**
     * Saved id from setUserData, or -1 when none has been stored.
     */
    public int getUserId() {
        return this.mPreference.getInt("user_id", -1);
    }

    /**
     * Returns -1 until setFixtureId has stored an id.
     */
    public int getFixtureId() {
        return this.mPreference.getInt("fixture_id", -1);
    }

    public void setFixtureId(int id) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putInt("fixture_id", id).apply();
    }

    public void setFirstOpened(Boolean opened) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putBoolean("First_opened", opened).apply();
    }

    public Boolean getFirstOpened() {
        // Defaults to true, so a fresh install counts as first opened until setFirstOpened(false)
        // is saved.
        return this.mPreference.getBoolean("First_opened", true);
    }

    /**
     * Clears the cached user, the token and every counter, both in memory and in preferences; the
     * saved user_id, email, password and game data are left as they are.
     */
    public void removeUserData() {
        this.mUser = null;
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putString("user_token", null);
        editor.putInt("friend_notification", 0);
        editor.putInt("chatroom_notification", 0);
        editor.putInt("chat_notification", 0);
        this.mTotalNotification = 0;
        this.mChatNotifications = 0;
        this.mFriendRequestNotification = 0;
        editor.apply();
    }

    /**
     * Restores game data from its JSON preference on first use. When a saved copy exists it also
     * requests fresh game data through APICalls with no observer. Returns null when nothing was
     * saved.
     */
    public GameData getGameData() {
        if (this.mGameData == null) {
            String data = this.mPreference.getString("game_data", "");
            if (data.equals("")) {
                this.mGameData = null;
            } else {
                this.mGameData = mGson.fromJson(data, GameData.class);
                this.mCalls.gameData(null);
            }
            return this.mGameData;
        }else {
            return this.mGameData;
        }
    }

    /**
     * Replaces the cached game data and saves it as JSON so getGameData can restore it after a
     * restart; any exception is only logged.
     */
    public void setGameData(GameData data) {
        try {
            this.mGameData = data;
            this.mPreference.edit().putString("game_data", null);
            this.mPreference.edit().putString("game_data", mGson.toJson(this.mGameData)).apply();
        } catch (Exception e) {
            Log.d(TAG, "gameData exception "+e);
        }
    }

    public void reloadGameData() {
        // Requires getGameData to be non-null and mCurrentActivity to be set. The state before the
        // request is captured so the success callback can compare it with the refreshed state. The
        // activity is recreated when the old state was null or differs, for example pre_match
        // becoming lineup_announced, and is left alone otherwise. Errors are ignored.
        final String previousState = getGameData().getGameState();

        ApiObserver observer = new ApiObserver() {
            @Override
            public void onSuccess() {
                // The Thread object serves only as a Runnable: runOnUiThread calls its run method
                // on the UI thread and never starts it.
                mCurrentActivity.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (previousState == null) {
                            mCurrentActivity.recreate();
                        }else if (!previousState.equals(getGameData().getGameState())) {
                            mCurrentActivity.recreate();
                        }
                    }
                }));
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        };
        this.mCalls.gameData(observer);
    }

    // ============= USER DETAILS ===============

    public void setUserDetails(String email, String password) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putString("email", email);
        editor.putString("password", password);
        editor.apply();
    }

    /**
     * True only when both email and password are stored and non-empty.
     */
    public Boolean getUserDetails() {
        String email = this.mPreference.getString("email", "");
        String password = this.mPreference.getString("password", "");

        if (email.equals("") || password.equals("")) {
            return false;
        }else{
            return true;
        }
    }

    public String getEmail() {
        return this.mPreference.getString("email", "");
    }

    public String getPassword() {
        return this.mPreference.getString("password", "");
    }

    // ============= UPDATE GAME DATA ============

    public String getKickOffDate() {

        // Parses the fixture kick-off text and formats it back with the same pattern and default
        // time zone, so the result is the same moment in normalised form, for example a one-digit
        // hour padded to two digits. Needs mGameData and its fixture to be loaded.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        sdf.setTimeZone(TimeZone.getDefault());
        Date myDate = null;

        try {
            myDate = sdf.parse(this.mGameData.getFixture().getKickOff());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sdf.setTimeZone(TimeZone.getDefault());
        String date = sdf.format(myDate);

        return date;
    }

    public void setIntermittentGameUpdates() {
        // Needs mGameData to be loaded. From the kick-off text it derives three moments through
        // DateFormats: lineUp, the kick-off itself and postMatch. For the waiting states, when
        // compareTwoDates(now, moment) is true a one-minute timer reloads game data; otherwise an
        // alarm is set for that moment. Unlisted states do nothing.
        String state = this.mGameData.getGameState();
        String date = getKickOffDate();
        Date lineUp = DateFormats.editDateHours("dd/MM/yyyy HH:mm:ss", date, false, 0, 59, 40);
        Date liveDate = DateFormats.convertStringDate("dd/MM/yyyy HH:mm:ss", date);
        Date postMatch = DateFormats.editDateHours("dd/MM/yyyy HH:mm:ss", date, true, 48, 0, 0);
        Log.d(TAG, lineUp.toString());
        switch (state) {
            case "pre_match":
                // check if current date is after line up date
                if (DateFormats.compareTwoDates(new Date(), lineUp)) {
                    setTimer(1);
                }else{
                    // set alarm
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(lineUp);
                    setAlarm(cal);
                }
                break;
            case "lineup_announced":
                // check if current date is after kickoff date
                if (DateFormats.compareTwoDates(new Date(), liveDate)) {
                    setTimer(1);
                }else{
                    // set alarm
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(liveDate);
                    setAlarm(cal);
                }
                break;
            case "live":
                    // Live games skip timers and alarms and request the fixture summary directly,
                    // without an observer.
                    this.getApiCalls().fixtureSummary(null);
                break;
            case "post_match":
                // check if current date is after the post match date
                if (DateFormats.compareTwoDates(new Date(), postMatch)) {
                    setTimer(1);
                }else{
                    // set alarm
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(postMatch);
                    setAlarm(cal);
                }
                break;
        }
    }


    // ======================== NEXT PLAYERS UPDATE ========================

    public Boolean getNextPlayersUpdate(String current_id) {
        // Returns true when no update time is stored, when the stored team id differs from
        // current_id, or when the current time is at or after the stored time.
        if (this.mPreference.getInt("next_players_update", -1) == -1) {
            return true;
        }else {
            int timestamp = this.mPreference.getInt("next_players_update", -1);
            String id = this.mPreference.getString("next_players_team_update", "");
            if (!id.equals(current_id)) {
                return true;
            }
            Calendar currentCal = Calendar.getInstance();
            Calendar cal = Calendar.getInstance();
            // The stored value is in seconds. Multiplying by 1000L widens it to long before
            // scaling, because the value in milliseconds would overflow an int.
            cal.setTimeInMillis(timestamp*1000L);
            return !currentCal.before(cal);
        }
    }

    public void setTeamsSeasonUpdate(int updatedSeason) {
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putInt("season_id", updatedSeason).apply();
    }

    public Boolean getTeamsSeasonUpdate() {
        // True when no season was saved or the saved one differs from the user's season. Once a
        // season is saved, getUserData must return a user.
        int season = this.mPreference.getInt("season_id", -1);
        if (season == -1) {
            return true;
        }else if (season == getUserData().getSeasonId()) {
            return false;
        }else{
            return true;
        }
    }

    /**
     * Stores a deadline six hours from now, in Unix seconds, together with the team id, so
     * getNextPlayersUpdate returns false for that team until the deadline passes.
     */
    public void setNextPlayersUpdate(String id) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, 6);
        int timestamp = (int) (cal.getTimeInMillis()/1000);
        SharedPreferences.Editor editor = this.mPreference.edit();
        editor.putInt("next_players_update", timestamp);
        editor.putString("next_players_team_update", id).apply();
    }

    // ========================= CURRENT ACTIVITY OPEN ===================

    public void setCurrentActivity(Activity activity, Class activityClass) {
        // Saves the class name so getCurrentClass can restore it after the in-memory fields are
        // lost; the activity itself is kept only in memory.
        SharedPreferences.Editor prefsEditor = this.mPreference.edit();
        prefsEditor.putString("class", activityClass.getName());
        prefsEditor.apply();
        this.mCurrentActivity = activity;
        this.mCurrentClass = activityClass;
    }

    public Class getCurrentClass() {
        // Falls back to the saved class name and resolves it by reflection; the result stays null
        // if no name was saved or the class cannot be found.
        if (this.mCurrentClass == null) {
            String name = this.mPreference.getString("class", null);
            try {
                this.mCurrentClass = name == null ? null : Class.forName(name);
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "current class " + e);
            }
        }
        return this.mCurrentClass;
    }

    public Activity getCurrentActivity() {
        return this.mCurrentActivity;
    }

    // ================ team details ================================

    public String getTeamName() {
        // Looks up the team chosen by the current user and prefers its short name, falling back to
        // the full name; returns null when no team row matches.
        List<Leagues.Teams> teams = Leagues.Teams.find(Leagues.Teams.class
                , "team_id = ?", getUserData().getChoosenTeamId());
        String team = null;
        if (teams.size() != 0) {

            if (teams.get(0).getShortTeamName() != null) {

                team = teams.get(0).getShortTeamName();

            } else {

                team = teams.get(0).getTeamName();

            }

        }

        return team;
    }

    /**
     * Returns the full name of the first team row with this id, or null when none matches.
     */
    public String getTeamNameById(String teamId) {
        List<Leagues.Teams> teams = Leagues.Teams.find(Leagues.Teams.class
                , "team_id = ?", teamId);
       String team = null;
        if (teams.size() != 0) {
            team = teams.get(0).getTeamName();
        }
        return team;
    }
    /**
     * Short-name counterpart of getTeamNameById; returns null when no row matches or the row has
     * no short name.
     */
    public String getTeamShortNameById(String teamId) {
        List<Leagues.Teams> teams = Leagues.Teams.find(Leagues.Teams.class
                , "team_id = ?", teamId);
        String team = null;
        if (teams.size() != 0) {
            team = teams.get(0).getShortTeamName();
        }
        return team;
    }

      // ========================== alarm ===============

    private void setAlarm(Calendar cal) {
        // The intent and request code 0 are fixed, so every call yields the same PendingIntent and
        // AlarmManager replaces any alarm set earlier, leaving one scheduled update at a time.
        // RTC_WAKEUP fires at the wall-clock time even while the device sleeps.
        Intent i = new Intent(this.mContext, AlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(this.mContext, 0, i, 0);

        AlarmManager am=(AlarmManager)this.mContext.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    /**
     * Runs a CountDownTimer on a new thread with its own Looper, since the timer needs a Looper on
     * the thread that creates it. For minutes 1 the duration is 60 000 ms, with ticks every second
     * that do nothing. On finish it calls reloadGameData and quits the Looper so the thread ends.
     */
    private void setTimer(final int minutes) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                new CountDownTimer(minutes*60*1000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        reloadGameData();
                        // This thread's looper has done its work.
                        Looper.myLooper().quit();
                    }
                }.start();
                Looper.loop();
            }
        });
        thread.start();
    }
}
