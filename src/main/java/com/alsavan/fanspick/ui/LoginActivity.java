/*
 * The login screen: it reads an email and password, sends them through the ApiCalls login, and on
 * success logs into JabberManager with the user id and password, sets a profile image URL on the
 * user data, and passes the loading dialog to setupGameData. When getUserDetails reports true,
 * onCreate runs the same flow at once through autoLogin with the credentials DataModel already
 * holds. Both paths share mBuilder and mLoadingDialog. On failure they dismiss the dialog and, on
 * the UI thread, show either the no-internet dialog or an alert with the returned error text. Two
 * other buttons open registration and the forgot-password screen.
 */
package com.alsavan.fanspick.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alsavan.fanspick.R;
import com.alsavan.fanspick.data.DataModel;
import com.alsavan.fanspick.data.Values;
import com.alsavan.fanspick.data.messaging.JabberManager;
import com.alsavan.fanspick.observers.ApiObserver;
import com.alsavan.library.data.ExceptionCodes;
import com.alsavan.library.tools.Log;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.balysv.materialripple.MaterialRippleLayout;

public class LoginActivity extends BaseActivity {

    /**
     * the tag used to identify the class and methods its getting called from
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * the edittext from which we take the email form
     */
    private EditText mEmailText;
    /**
     * the edittext from which to take the password from
     */
    private EditText mPasswordText;
    /**
     * The dialog to alert the user we are running the login process
     */
    private MaterialDialog mLoadingDialog;
    /**
     * A builder to make the material loading dialog
     */
    private MaterialDialog.Builder mBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_ui);

        // The builder has to exist before autoLogin runs at the end of onCreate, because autoLogin
        // shows the loading dialog from it; the dialog is cancelable and has an indeterminate
        // progress bar.
        mBuilder = new MaterialDialog.Builder(LoginActivity.this)
                .title(R.string.game_loading_dialog)
                .content(R.string.plesae_wait)
                .cancelable(true)
                .progress(true, 0)
                .progressIndeterminateStyle(false);

        ActionBar actionBar = getSupportActionBar();

        actionBar.hide();

        mEmailText = (EditText) findViewById(R.id.email_edittext);
        mPasswordText = (EditText) findViewById(R.id.password_edittext);

        TextView mForgottenButton = (TextView) findViewById(R.id.forgot_button);
        mForgottenButton.setOnClickListener(forgotListener);

        MaterialRippleLayout mLoginButton = (MaterialRippleLayout) findViewById(R.id.login_button);
        mLoginButton.setOnClickListener(loginClickListener);

        MaterialRippleLayout mCreateButton = (MaterialRippleLayout) findViewById(R.id.create_account_button);
        mCreateButton.setOnClickListener(createClickListener);

        // Auto login starts only after every listener is attached, so the buttons work even while
        // that request is running.
        if (DataModel.getInstance().getUserDetails()) {
            autoLogin();
        }
    }

    /**
     * Login using the stored user details.
     * These are saved after the user has initially logged in by pressing the login button.
     */
    public void autoLogin() {

        ApiObserver observer = new ApiObserver() {
            @Override
            public void onSuccess() {

                // The empty-string prefix turns the user id into the String that the messaging
                // login takes.
                JabberManager.getInstance().login("" + DataModel.getInstance().getUserData().getUserId(), DataModel.getInstance().getPassword());

                AmazonS3Client s3Client = DataModel.getInstance().getAmazonS3Client();
                // The object key is the user id plus ".jpg" in the "profile-images" bucket, so
                // user id 42 maps to "42.jpg".
                String url = s3Client.getResourceUrl("profile-images", DataModel.getInstance().getUserData().getUserId() + ".jpg");
                DataModel.getInstance().getUserData().setUserProfile(url);


                // The dialog passed here is null if showing it failed in autoLogin.
                setupGameData(mLoadingDialog);
            }

            @Override
            public void onError(final int errorCode, final String errorString) {
                // The dialog is dismissed before the error dialog is posted to the UI thread, so
                // the error UI never sits behind the loading dialog; it is null when showing failed.
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the no-internet code gets its own dialog; every other code shows
                        // the server's error string in a single-button alert.
                        if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                            noInternetDialog(LoginActivity.this);
                        } else {
                            new AlertDialogWrapper.Builder(LoginActivity.this)
                                    .setTitle(R.string.login_error)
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
                Log.d(TAG, "login error");
            }
        };

        // A failure to show the dialog is only logged, and the login request is still sent;
        // mLoadingDialog then keeps its earlier value, which is null on the first call.
        try {
            if (mBuilder != null) {
                mLoadingDialog = mBuilder.show();
            }
        } catch (Exception e) {
            Log.d(TAG, "dialog crash");
        }
        // The credentials come from DataModel rather than from the edit texts, which may still be
        // empty at this point.
        DataModel.getInstance().getApiCalls().login(observer, DataModel.getInstance().getEmail(), DataModel.getInstance().getPassword());
    }

    /**
     * A clicklistener used to login the user when they click the login button.
     */
    public View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields must be non-empty or no request is sent and only a debug line is logged;
            // a field holding only spaces still passes this test.
            if (!(mEmailText.getText().toString().equals("")) && !(mPasswordText.getText().toString().equals(""))) {

                ApiObserver observer = new ApiObserver() {
                    @Override
                    public void onSuccess() {

                        // The typed email and password are stored only after the server accepts
                        // them, so a failed attempt leaves any stored details unchanged; the
                        // messaging login below then reads the password back from DataModel.
                        DataModel.getInstance().setUserDetails(mEmailText.getText().toString(), mPasswordText.getText().toString());

                        // Here the user id is read from DataModel directly, while autoLogin reads
                        // it from getUserData.
                        JabberManager.getInstance().login("" + DataModel.getInstance().getUserId(), DataModel.getInstance().getPassword());

                        DataModel.getInstance().getAmazonS3Client();

                        ResponseHeaderOverrides responseHeaders = new ResponseHeaderOverrides();
                        responseHeaders.setContentType("image/jpeg");

                        // The image URL is built from the user id in the same way, so user id 42
                        // ends in "/42.jpg".
                        String url = "http://profile-images.example/" + DataModel.getInstance().getUserData().getUserId() + ".jpg";
                        DataModel.getInstance().getUserData().setUserProfile(url);

                        setupGameData(mLoadingDialog);
                    }

                    @Override
                    public void onError(final int errorCode, final String errorString) {
                        // The dismiss happens on the callback's thread; only the dialogs that
                        // follow are posted to the UI thread.
                        if (mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (errorCode == ExceptionCodes.NO_INTERNET_CODE) {
                                    noInternetDialog(LoginActivity.this);
                                } else {
                                    new AlertDialogWrapper.Builder(LoginActivity.this)
                                            .setTitle(R.string.login_error)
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
                };

                // The dialog is shown before the request is sent, so it is on screen for the whole
                // call until a callback dismisses it or passes it on.
                if (mBuilder != null) {
                    mLoadingDialog = mBuilder.show();
                }

                // The fields are read again here, so the request uses the same text that passed
                // the emptiness check just above.
                DataModel.getInstance().getApiCalls().login(observer, mEmailText.getText().toString(), mPasswordText.getText().toString());

            } else {
                Log.d(TAG, "listener null");
            }
        }
    };

    /**
     * A clicklistener used if the user touches the create button rather than the login button
     */
    public View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
            // This activity is not finished, so going back from registration returns to the login
            // form.
            startActivity(i);
        }
    };

    /**
     * This takes the user to the starting layout of the Password activity which is the forgot password
     * screen.
     */
    public View.OnClickListener forgotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(LoginActivity.this, PasswordActivity.class);
            // The PASSWORD_TYPE extra set to FORGOT_PASSWORD tells PasswordActivity which screen
            // to open.
            i.putExtra(Values.PASSWORD_TYPE, Values.FORGOT_PASSWORD);
            startActivity(i);
        }
    };
}
