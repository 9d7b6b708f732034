/*
 * Shared parent of the screens. onCreate copies the display width, the smallest width, the API
 * level and the action bar height into static Config fields, so those fields always hold the
 * values of the most recently created screen. Both onCreate and onResume register the screen with
 * DataModel. setupGameData starts the game data call and, on success, moves to MenuActivity.
 * noInternetDialog can be called from any thread because it posts its work to the UI thread.
 */
package com.alsavan.fanspick.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Config;

/**
 * Parent of the app's screens: reads the display into Config, tells DataModel which screen is in
 * front, and holds the action bar, no-internet and game data steps they share.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes shared by the subclasses for their activity results. They must stay distinct
     * from each other.
     */
    public static final int CAMERA_REQUEST = 1888;
    public static final int RESULT_LOAD_IMG = 1889;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Config.WIDTH = metrics.widthPixels;
        // This is in dp, not px. Values.getSliderMargin compares it with 600 to pick the smaller
        // margin on wide screens.
        Config.SMALLEST_WIDTH = getResources().getConfiguration().smallestScreenWidthDp;
        Config.APILEVEL = Build.VERSION.SDK_INT;
        TypedValue value = new TypedValue();
        // If the theme does not define the attribute, ACTIONBARHEIGHT keeps whatever an earlier
        // screen stored. With a 56dp value at density 2.0, the stored height would be 112 px.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            Config.ACTIONBARHEIGHT = TypedValue.complexToDimensionPixelSize(value.data, metrics);
        }
        DataModel.getInstance().setCurrentActivity(this, getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on resume, because after another screen has been in front DataModel
        // would otherwise still point at that other screen.
        DataModel.getInstance().setCurrentActivity(this, getClass());
    }

    /** Shows the title with an Up arrow that goes back. */
    public void setupActionBar(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Themes without an action bar give null here, and the call then does nothing.
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setupMessageActionBar(String title, String subtitle) {
        setupActionBar(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed to onBackPressed, so subclasses that override Back, such as
        // ConversationActivity, get the same behaviour from Up.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Tells the user there is no connection; callers may be on a worker thread. */
    public void noInternetDialog(final Activity activity) {
        // A null activity shows nothing. The dialog is built inside runOnUiThread because
        // ConversationActivity calls this from its sending thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(activity)
                            .title(R.string.no_internet_title)
                            .content(R.string.no_internet_message)
                            .neutralText(R.string.ok)
                            .show();
                }
            });
        }
    }

    /**
     * Loads the game data after login or registration, then opens the menu and closes this
     * screen; an error closes the loading dialog and is shown.
     */
    public void setupGameData(final MaterialDialog loading) {
        // The observer may be called off the UI thread, so each branch posts its work to the UI
        // thread before it touches dialogs or starts screens.
        DataModel.getInstance().getApiCalls().gameData(new ApiObserver() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        startActivity(new Intent(BaseActivity.this, MenuActivity.class));
                        // Finishing this screen means Back from the menu does not return to the
                        // login or registration screen.
                        finish();
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorString) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        // Only the no-connection code gets the shared dialog; any other error
                        // shows the server's message under a game data title.
                        if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                            noInternetDialog(BaseActivity.this);
                        } else {
                            new AlertDialogWrapper.Builder(BaseActivity.this)
                                    .setTitle(R.string.game_data_error)
                                    .setMessage(errorString)
                                    .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }
}
