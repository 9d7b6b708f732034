/*
 * When a OneSignal push notification is opened while the app is active, shows its message in a
 * cancelable alert dialog. The title comes from the payload's "title" field when present,
 * otherwise from a default.
 */
package com.alsavan.fanspick.data;

import android.support.v7.app.AlertDialog;

import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class ExampleNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    @Override
    public void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        String messageTitle = "Notification Alert", messageBody = message;
        if (isActive) {
            try {
                if (additionalData != null) {
                    if (additionalData.has("title"))
                        messageTitle = additionalData.getString("title");
                }
            } catch (JSONException e) {}
            // Needs DataModel's current activity to be set, since the dialog is built on that
            // activity's window.
            new AlertDialog.Builder(DataModel.getInstance().getCurrentActivity())
                    .setTitle(messageTitle)
                    .setMessage(messageBody)
                    .setCancelable(true)
                    .setPositiveButton("OK", null)
                    .create().show();
        }
    }
}
