package com.ralretia.gddrone.common.utils;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {
    /**
     * This passes the same tag and message straight on to android.util.Log.
     */
    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
