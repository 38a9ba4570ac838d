package com.ralretia.gddrone.util;

import android.util.Log;

/**
 * Default uncaught-exception handler: logs the crash, then hands it on to the handler it replaced,
 * so a crash still ends the app.
 */
public class DCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "DCrashHandler";
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public DCrashHandler() {
        // Captures whichever handler is the default at construction, so construct this before
        // installing it as the default.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "crash in thread " + thread.getName(), ex);
        // With no earlier handler, the crash is only logged and nothing ends the app here.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
