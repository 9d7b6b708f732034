/*
 * Application class for the app: it keeps the application context in a static field for code that
 * has no Context at hand, and starts OneSignal with a handler for opened notifications. getContext
 * returns null until onCreate has run.
 */
package com.alsavan.fanspick;

import android.content.Context;

import com.alsavan.fanspick.data.ExampleNotificationOpenedHandler;
import com.onesignal.OneSignal;
import com.orm.SugarApp;

public class ApplicationController extends SugarApp {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new ExampleNotificationOpenedHandler())
                .init();
    }

    public static Context getContext() {
        return mContext;
    }
}
