/*
 * Keeps one process-wide screen-bright wake lock, created on the first acquire and held at most
 * once.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * One screen wake lock for the screen in front.
 */
public class WakeLockUtil {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "gddrone:screen");
        }
        // The isHeld check keeps acquires from stacking on the reference-counted lock, so a single
        // release frees it.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
