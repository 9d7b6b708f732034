package com.alsavan.library.ui.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TwoChoiceAlertDialogFragment extends DialogFragment {
    // creates a new instance of a two-choice Dialog for input Message
    public static TwoChoiceAlertDialogFragment newInstance(String title,
                                                           String message,
                                                           String positiveButton,
                                                           String negativeButton,
                                                           Activity activity,
                                                           TwoChoiceDIalogObserver observer) {
        // Everything is held statically, so a second newInstance call before the first dialog is
        // built changes what both dialogs show and which observer they notify.
        mActivity = activity;
        mObserver = observer;
        mTitle = title;
        mMessage = message;
        mPositiveButton = positiveButton;
        mNegativeButton = negativeButton;
        // No arguments are set, so nothing is kept in the fragment itself; onCreateDialog depends
        // wholly on the static fields.
        TwoChoiceAlertDialogFragment frag = new TwoChoiceAlertDialogFragment();
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(mActivity)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The observer is called without a null check; a null observer throws here
                        // when the button is tapped.
                        mObserver.onPositiveClicked();
                    }
                })
                .setNegativeButton(mNegativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mObserver.onNegativeClicked();
                    }
                })
                .create();
    }

    private static Activity mActivity;
    private static TwoChoiceDIalogObserver mObserver;
    private static String mTitle;
    private static String mMessage;
    private static String mPositiveButton;
    private static String mNegativeButton;

}
