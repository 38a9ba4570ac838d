/*
 * Builds log text from the current thread's stack trace: a chain of caller method names, and a tag
 * giving the file and line that called Log; Log combines both into one verbose entry.
 */
package cn.evnenex.cameraboardlib.util;

import android.util.Log;

public class CommonUtil {

    private static final int MAX_LENGTH = 20;
    private static final String METHOD_NAME = "Log";
    private static final int START_INDEX = 3;

    /** this function returns the caller's name by elements in callers **/
    //得到调用此函数的函数名的堆栈信息
    public static String getCallerName(int startIndex, int maxLength) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        String strCaller = "";
        int count = 0;
        // Frames before startIndex are skipped and at most maxLength names are taken; e.g.
        // startIndex 3 over frames a, b, c, d, e gives "d < e".
        for (int i = 0; i < elements.length && count < maxLength; i++) {
            if(i >= startIndex){
                strCaller += ((i > startIndex) ? " < " : "") + elements[i].getMethodName();
                count++;
            }
        }
        // The chain is empty when the stack has no more than startIndex frames, and then "None" is
        // returned.
        return strCaller.isEmpty() ? "None" : "" + strCaller;
    }

    /** this function returns the caller's name by elements in callers **/
    public static String getCallerName() {
        return getCallerName(START_INDEX, MAX_LENGTH);
    }

    private static String getTag() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        for (int i = 0; i < ste.length; i++) {
            if (ste[i].getMethodName().equals(METHOD_NAME)) {
                // ste[i + 1] is the frame that called Log, so the tag reads like "(Foo.java:42)".
                return "(" + ste[i + 1].getFileName() + ":" + ste[i + 1].getLineNumber() + ")";
            }
        }

        return "NONE";
    }

    public static void Log(String msg) {
        android.util.Log.v(getTag(), getCallerName() + " " + msg);
    }
}
