/*
 * Asks for read and write storage together on API 23 and later when write storage is not yet
 * granted. The answer comes back to the activity's permission callback with request code 1.
 */
package com.ralretia.gddrone.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Asks for storage permission when it is not granted yet.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Below API 23 permissions are granted at install time, so nothing is asked.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
        }
    }
}
