package com.alsavan.library.ui.Dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class AlertDialogFragment extends DialogFragment {
    // creates a new instance of message Dialog for input Message
    public static AlertDialogFragment newInstance(Bundle bundle, Activity activity) {
        // The dialog is built from the fragment's own activity and arguments, which a recreated
        // fragment gets back.
        mActivity = activity;
        mBundle = bundle;
        AlertDialogFragment frag = new AlertDialogFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title and message come from the "title" and "message" keys; a missing key yields a
        // null, which shows as an empty field.
        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString("title"))
                .setMessage(getArguments().getString("message"))
                .setNeutralButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                })
                .create();
    }

    private static Activity mActivity;
    private static Bundle mBundle;

}
