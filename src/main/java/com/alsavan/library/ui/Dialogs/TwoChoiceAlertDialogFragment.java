/*
 * Shows a dialog with a title, a message and two buttons, and reports which button was tapped to a
 * TwoChoiceDialogObserver. newInstance packs the four texts into the fragment's arguments and
 * stores the observer in a static field. onCreateDialog reads the texts back and wires each button
 * to that observer.
 */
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
                                                           TwoChoiceDialogObserver observer) {
        // The texts go in the fragment's arguments, which a recreated fragment gets back; the
        // observer, which no bundle can hold, is kept statically.
        mActivity = activity;
        // The field is static, so every instance shares one observer; a later newInstance call
        // also redirects the buttons of a dialog that is already showing.
        mObserver = observer;
        mTitle = title;
        mMessage = message;
        mPositiveButton = positiveButton;
        mNegativeButton = negativeButton;
        TwoChoiceAlertDialogFragment frag = new TwoChoiceAlertDialogFragment();
        Bundle texts = new Bundle();
        // Position carries meaning here: onCreateDialog reads the title at 0, the message at 1,
        // the positive label at 2 and the negative label at 3, so any reorder must be made in both
        // places.
        texts.putStringArray("texts", new String[]{title, message, positiveButton, negativeButton});
        frag.setArguments(texts);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments are always set by newInstance, so this array holds four entries when the
        // fragment was made that way.
        String[] texts = getArguments().getStringArray("texts");
        return new AlertDialog.Builder(getActivity())
                .setTitle(texts[0])
                .setMessage(texts[1])
                .setPositiveButton(texts[2], new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog dismisses itself after a positive or negative click, so each
                        // handler only notifies the observer.
                        mObserver.onPositiveClicked();
                    }
                })
                .setNegativeButton(texts[3], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mObserver.onNegativeClicked();
                    }
                })
                .create();
    }

    private static Activity mActivity;
    /**
     * Must hold an observer before a button is clicked, because both handlers call it without a
     * null check.
     */
    private static TwoChoiceDialogObserver mObserver;
    private static String mTitle;
    private static String mMessage;
    private static String mPositiveButton;
    private static String mNegativeButton;

}
