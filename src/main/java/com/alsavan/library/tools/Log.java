/*
 * Forwards v, e, d, w and i messages to Android's log under one shared app tag, formatting each as
 * "TAG: msg" with the caller's tag. Every message is dropped unless Config.DEBUG is true.
 */
package com.alsavan.library.tools;

public class Log {

    public static String APP_TAG = "";

    /**
     * Sets the static tag used by every later call from any class. Until an instance is
     * constructed, the tag is empty.
     */
    public Log(String appTag) {
        APP_TAG = appTag;
    }

    public static void v(final String TAG, final String msg) {
        if (Config.DEBUG) {
            android.util.Log.v(APP_TAG, TAG + ": " + msg);
        }
    }

    public static void e(final String TAG, final String msg) {
        if (Config.DEBUG) {
            android.util.Log.e(APP_TAG, TAG + ": " + msg);
        }
    }

    public static void d(final String TAG, final String msg) {
        if (Config.DEBUG) {
            android.util.Log.d(APP_TAG, TAG + ": " + msg);
        }
    }

    public static void w(final String TAG, final String msg) {
        if (Config.DEBUG) {
            android.util.Log.w(APP_TAG, TAG + ": " + msg);
        }
    }

    public static void i(final String TAG, final String msg) {
        if (Config.DEBUG) {
            android.util.Log.i(APP_TAG, TAG + ": " + msg);
        }
    }

}
