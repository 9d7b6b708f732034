/*
 * Stand-in for the OneSignal 2.x push service SDK, which no registry serves. It keeps the
 * opened-notification handler and the subscription flag that the app sets; no push server is
 * reached. A notification the user opens is handed to the handler by notificationOpened.
 */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(String message, JSONObject additionalData, boolean isActive);
    }

    private static NotificationOpenedHandler sHandler;
    private static boolean sSubscribed = true;

    /**
     * The context goes unused here; the real SDK uses it to register the device.
     */
    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler mHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            mHandler = handler;
            return this;
        }

        public void init() {
            sHandler = mHandler;
        }
    }

    public static void setSubscription(boolean enable) {
        sSubscribed = enable;
    }

    public static boolean isSubscribed() {
        return sSubscribed;
    }

    /** A notification opened by the user, while the app is in front (isActive) or not. */
    public static void notificationOpened(String message, JSONObject additionalData, boolean isActive) {
        if (sSubscribed && sHandler != null) {
            sHandler.notificationOpened(message, additionalData, isActive);
        }
    }
}
