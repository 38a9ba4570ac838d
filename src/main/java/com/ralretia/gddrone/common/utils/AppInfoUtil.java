/*
 * Reads the installed version name of the calling app from the package manager, returning null
 * when it is missing, empty or cannot be read.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    /**
     * 返回当前程序版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // An empty version name is reported as null, so callers only need one check.
            if (versionName == null || versionName.length() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
