package com.alsavan.library.tools;

/**
 * Settings read from the display. Each activity sets them as it starts.
 */
public class Config {

    /** Log.java writes only while this is set. */
    public static boolean DEBUG = false;

    /** Screen width in pixels. */
    public static int WIDTH = 0;

    /** Smallest screen width in dp. */
    public static float SMALLEST_WIDTH = 0;

    /** Build.VERSION.SDK_INT of the device. */
    public static int APILEVEL = 0;

    /** Height of the action bar in pixels. */
    public static int ACTIONBARHEIGHT = 0;
}
