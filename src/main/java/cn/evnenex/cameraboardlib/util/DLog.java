/*
 * Wraps android.util.Log at four levels and appends the chain of calling methods from CommonUtil
 * to each message; the two-argument forms use DEFAULT_FLAG as the prefix.
 */
package cn.evnenex.cameraboardlib.util;

import android.util.Log;

public class DLog {
    public static final String DEFAULT_FLAG = "===> ";

    public static void e(String tag, String flag, String msg) {
        Log.e(tag, formatMsg(flag, msg));
    }

    public static void w(String tag, String flag, String msg) {
        Log.w(tag, formatMsg(flag, msg));
    }

    public static void d(String tag, String flag, String msg) {
        Log.d(tag, formatMsg(flag, msg));
    }

    public static void i(String tag, String flag, String msg) {
        Log.i(tag, formatMsg(flag, msg));
    }

    public static void e(String tag, String msg) {
        e(tag, DEFAULT_FLAG, msg);
    }

    public static void w(String tag, String msg) {
        w(tag, DEFAULT_FLAG, msg);
    }

    public static void d(String tag, String msg) {
        d(tag, DEFAULT_FLAG, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, DEFAULT_FLAG, msg);
    }

    private static String formatMsg(String flag, String msg) {
        // A space follows the flag, so the default flag gives "===>  msg 【from a < b】"; the chain
        // skips the first 5 stack frames and lists at most 10 names.
        return flag + " " + msg + " 【from " + CommonUtil.getCallerName(5, 10) + "】";
    }

    private static String formatMsg(String msg) {
        return DEFAULT_FLAG + msg + " 【from " + CommonUtil.getCallerName(5, 10) + "】";
    }
}
