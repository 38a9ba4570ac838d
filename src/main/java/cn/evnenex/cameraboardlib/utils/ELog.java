package cn.evnenex.cameraboardlib.utils;

import android.util.Log;

import cn.evnenex.cameraboardlib.util.CommonUtil;

/**
 * Simple logger class.
 */
public class ELog {
    /**
     * Log with level i, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void i(final String msg) {
        // All output in this class goes through this flag except the two-argument i(tag, msg),
        // which always logs.
        if (Constants.isDebug)
            Log.i(Constants.TAG, formatMsg(msg));
    }
    
    public static void i(String tag, String msg) {
        Log.i(tag, formatMsg(msg));
    }
    
    /**
     * Log with level i and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     * @param tr The throwable
     */
    public static void i(final String tag, final String msg, final Throwable tr) {
        if (Constants.isDebug)
            Log.i(tag, formatMsg(msg), tr);
    }

    /**
     * Log with level d, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void d(final String msg) {
        if (Constants.isDebug)
            Log.d(Constants.TAG, formatMsg(msg));
    }

    /**
     * Log with level d and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     */
    public static void d(final String tag, final String msg) {
        if (Constants.isDebug)
            Log.d(tag, formatMsg(msg));
    }

    /**
     * Log with level e, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void e(final String msg) {
        if (Constants.isDebug)
            Log.e(Constants.TAG, formatMsg(msg));
    }

    /**
     * Log with level e and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     */
    public static void e(final String tag, final String msg) {
        if (Constants.isDebug)
            Log.e(tag, formatMsg(msg));
    }

    /**
     * Log with level e and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     * @param tr The throwable
     */
    public static void e(final String tag, final String msg, final Throwable tr) {
        // The message here is passed as is, without the caller chain that the other overloads
        // append.
        if (Constants.isDebug)
            Log.e(tag, msg, tr);
    }

    /**
     * Log with level v, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void v(final String msg) {
        if (Constants.isDebug)
            Log.v(Constants.TAG, formatMsg(msg));
    }

    /**
     * Log with level v and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     */
    public static void v(final String tag, final String msg) {
        if (Constants.isDebug)
            Log.v(tag, formatMsg(msg));
    }

    /**
     * Log with level v and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     * @param tr Throwable
     */
    public static void v(final String tag, final String msg, final Throwable tr) {
        if (Constants.isDebug)
            Log.v(tag, formatMsg(msg), tr);
    }

    /**
     * Log with level w, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void w(final String msg) {
        if (Constants.isDebug)
            Log.w(Constants.TAG, formatMsg(msg));
    }

    /**
     * Log with level w and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     */
    public static void w(final String tag, final String msg) {
        if (Constants.isDebug)
            Log.w(tag, formatMsg(msg));
    }

    /**
     * Log with level w and an exception
     * 
     * @param tag The tag to show
     * @param tr The exception to show
     */
    public static void w(final String tag, final Throwable tr) {
        // Only the throwable is logged, so no caller chain is appended.
        if (Constants.isDebug)
            Log.w(tag, tr);
    }

    /**
     * Log with level w and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     * @param tr The throwable
     */
    public static void w(final String tag, final String msg, final Throwable tr) {
        if (Constants.isDebug)
            Log.w(tag, formatMsg(msg), tr);
    }

    /**
     * Log with level wtf, but tag is always Constants.TAG.
     * 
     * @param msg The message to show
     */
    public static void wtf(final String msg) {
        if (Constants.isDebug)
            Log.wtf(Constants.TAG, formatMsg(msg));
    }

    /**
     * Log with level wtf and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     */
    public static void wtf(final String tag, final String msg) {
        if (Constants.isDebug)
            Log.wtf(tag, formatMsg(msg));
    }

    /**
     * Log with level wtf and an exception
     * 
     * @param tag The tag to show
     * @param tr The exception to show
     */
    public static void wtf(final String tag, final Throwable tr) {
        if (Constants.isDebug)
            Log.wtf(tag, tr);
    }

    /**
     * Log with level wtf and s specific tag.
     * 
     * @param tag The tag to show
     * @param msg The message to show
     * @param tr The throwable
     */
    public static void wtf(final String tag, final String msg, final Throwable tr) {
        if (Constants.isDebug)
            Log.wtf(tag, formatMsg(msg), tr);
    }

    /**
     * Log with calling method name
     *
     * @param msg The message to show
     * @return The message to show
     */
    private static String formatMsg(final String msg) {
        // getCallerName skips three frames, so with this method on the stack the chain starts at
        // the level method (i, d, ...) that called formatMsg, followed by its caller.
        return msg + " from " + CommonUtil.getCallerName();
    }
}
