/*
 * Lets the user either ask for a password reset by e-mail or change the password, with onCreate
 * picking one of two layouts from the PASSWORD_TYPE extra. The confirm button's listener checks
 * the fields of whichever layout was loaded, then passes an ApiObserver from observer() to a
 * DataModel API call. The observer's callbacks report through showMessage, which builds the dialog
 * on the UI thread, and only a success dialog closes the activity when dismissed.
 */
package com.alsavan.fanspick.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.library.data.ExceptionCodes;

/**
 * Forgot password (an e-mail to send the reset to) or change password (old, new and confirm),
 * chosen by the PASSWORD_TYPE extra.
 */
public class PasswordActivity extends BaseActivity {

    /**
     * Set once in onCreate. The click listener branches on it so it reads only the fields the
     * chosen layout has, because the other mode's EditText fields stay null.
     */
    private boolean mForgot;
    private EditText mEmail;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any other value of the extra, or no extra at all, gives the change-password form.
        mForgot = Values.FORGOT_PASSWORD.equals(getIntent().getStringExtra(Values.PASSWORD_TYPE));
        if (mForgot) {
            setContentView(R.layout.forgot_password_ui);
            setupActionBar(getString(R.string.forgot_password));
            mEmail = (EditText) findViewById(R.id.email_edittext);
        } else {
            setContentView(R.layout.update_password_ui);
            setupActionBar(getString(R.string.update_password));
            mOldPassword = (EditText) findViewById(R.id.old_password_edittext);
            mNewPassword = (EditText) findViewById(R.id.new_password_edittext);
            mConfirmPassword = (EditText) findViewById(R.id.confirm_password_edittext);
        }
        // Both layouts must contain confirm_button, because the same lookup serves either mode.
        Button confirm = (Button) findViewById(R.id.confirm_button);
        confirm.setOnClickListener(confirmListener);
    }

    private final View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mForgot) {
                String email = mEmail.getText().toString();
                // Only a completely empty field is stopped here, so any other text, spaces
                // included, goes to the call as typed.
                if (email.equals("")) {
                    showMessage(R.string.password_error, getString(R.string.password_missing_fields), false);
                    return;
                }
                // Passing null as the new password tells the observer there is nothing to store on
                // success.
                DataModel.getInstance().getApiCalls().forgotPassword(observer(R.string.forgot_password_sent, null), email);
            } else {
                String oldPassword = mOldPassword.getText().toString();
                String newPassword = mNewPassword.getText().toString();
                // Empty fields are reported before a mismatch, so a filled new password with an
                // empty confirm field counts as a mismatch.
                if (oldPassword.equals("") || newPassword.equals("")) {
                    showMessage(R.string.password_error, getString(R.string.password_missing_fields), false);
                } else if (!newPassword.equals(mConfirmPassword.getText().toString())) {
                    showMessage(R.string.password_error, getString(R.string.password_mismatch), false);
                } else {
                    // The new password goes to the observer as well, so it can be stored only once
                    // the server accepts the change.
                    DataModel.getInstance().getApiCalls().updatePassword(
                            observer(R.string.password_updated, newPassword), oldPassword, newPassword);
                }
            }
        }
    };

    /** On success stores a changed password and says so; an error is shown. */
    private ApiObserver observer(final int successMessage, final String newPassword) {
        return new ApiObserver() {
            @Override
            public void onSuccess() {
                if (newPassword != null) {
                    // Keeps the current e-mail and pairs it with the new password in the saved
                    // user details.
                    DataModel.getInstance().setUserDetails(DataModel.getInstance().getEmail(), newPassword);
                }
                showMessage(R.string.password_done, getString(successMessage), true);
            }

            @Override
            public void onError(int errorCode, String errorString) {
                // A no-internet error gets the shared dialog instead of the server's error text.
                if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                    noInternetDialog(PasswordActivity.this);
                } else {
                    showMessage(R.string.password_error, errorString, false);
                }
            }
        };
    }

    /**
     * Posts to the UI thread, so the observer callbacks can call it on whatever thread they
     * arrive. With finish set to true the activity closes when OK is pressed, and only success
     * passes true.
     */
    private void showMessage(final int title, final String message, final boolean finish) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialogWrapper.Builder(PasswordActivity.this)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (finish) {
                                    finish();
                                }
                            }
                        }).show();
            }
        });
    }
}
