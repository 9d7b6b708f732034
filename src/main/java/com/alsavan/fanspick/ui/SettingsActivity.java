/*
 * Application settings screen with three controls. A password row opens PasswordActivity, and a
 * switch sets push notifications both with OneSignal and in DataModel. A delete-account row asks
 * for confirmation, then calls the account API through an ApiObserver. On success the observer
 * removes the XMPP account, clears the stored details and opens LoginActivity. On failure it shows
 * either a no-internet dialog or an error dialog whose OK button also closes settings.
 */
package com.alsavan.fanspick.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.ui.MaterialDesignUI.views.Switch;
import com.onesignal.OneSignal;

/**
 * This activity is for application level Settings.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_ui);

        setupMessageActionBar("Settings", "");

        //Setup updatepassword button
        RelativeLayout updatePassword = (RelativeLayout) findViewById(R.id.update_password);
        // The three listeners are field initialisers, which run when the activity is constructed,
        // before onCreate, so they are already set when attached here.
        updatePassword.setOnClickListener(updateListener);

        // Setup delete account button
        RelativeLayout deleteAccount = (RelativeLayout) findViewById(R.id.delete_account_layout);
        deleteAccount.setOnClickListener(deleteListener);

        // Setup push notification checkbox
        Switch notificationSwitch = (Switch) findViewById(R.id.notification_checkbox);
        notificationSwitch.setOnCheckListener(switchCheckedListener);

        // A null stored value leaves the switch in its layout default. Any value other than
        // exactly "true", such as "TRUE" or "false", unchecks it.
        if(DataModel.getInstance().getPushNotifications() != null){
            if (DataModel.getInstance().getPushNotifications().equals("true")) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }
        }
    }

    /**
     * Sets up the push notification Switch callback.
     */
    private Switch.OnCheckListener switchCheckedListener = new Switch.OnCheckListener() {
        @Override
        public void onCheck(Switch view, boolean check) {
            // The OneSignal subscription and the DataModel flag are always given the same value,
            // keeping the two in step.
            if (check) {
                OneSignal.setSubscription(true);
                DataModel.getInstance().setPushNotifications(true);
            } else {
                OneSignal.setSubscription(false);
                DataModel.getInstance().setPushNotifications(false);
            }
        }
    };

    /**
     * Click listener for the update password button.
     */
    private View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // PasswordActivity opens on top of settings without finishing this screen, so leaving
            // it returns here.
            Intent intent = new Intent(SettingsActivity.this, PasswordActivity.class);
            intent.putExtra(Values.PASSWORD_TYPE, Values.UPDATE_PASSWORD);
            startActivity(intent);
        }
    };

    /**
     * Click listener for the delete account button.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialogWrapper.Builder(SettingsActivity.this)
                    .setTitle(R.string.delete_account)
                    .setMessage(R.string.delete_des)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The observer is created only after the user confirms, and the API
                            // call below reports its outcome through onSuccess or onError.
                            ApiObserver apiObserver = new ApiObserver() {
                                @Override
                                public void onSuccess() {
                                    //Delete XMPP account
                                    JabberManager.getInstance().deleteAccount();
                                    // The stored details go too, so the next start does not sign in to the deleted account.
                                    DataModel.getInstance().setUserDetails("", "");

                                    // Send into the login activity
                                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above
                                    // LoginActivity only if an instance of it is already in the
                                    // task; finish() then also removes settings.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();
                                }

                                @Override
                                public void onError(int errorCode, String errorString) {
                                    // Dialogs must be shown on the main thread, so the error
                                    // handling is posted there with runOnUiThread.
                                    SettingsActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only NO_INTERNET_CODE gets the shared no-internet
                                            // dialog; every other code gets the delete-error
                                            // dialog.
                                            if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                                noInternetDialog(SettingsActivity.this);
                                            } else {
                                                new AlertDialogWrapper.Builder(SettingsActivity.this)
                                                        .setTitle(R.string.delete_error)
                                                        .setMessage(R.string.delete_desc)
                                                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Pressing OK closes the settings screen as well as
                                                                // the dialog.
                                                                finish();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                    });

                                }
                            };
                            // The user id becomes a string by concatenation with an empty string,
                            // so an id of 42 is sent as "42".
                            DataModel.getInstance().getApiCalls().deleteAccount(apiObserver, "" + DataModel.getInstance().getUserId());
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only dismisses the dialog, and no API call is made.
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    };
}
