/*
 * Holds app-wide static paths. initializeApp records the package name and chooses a cache
 * directory, and apkPath, settingInfoPath and appInfoPath are then built from it. These fields
 * stay null until initializeApp runs, so it has to be called before anything reads them.
 */
package com.ralretia.gddrone.common;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.ralretia.gddrone.common.utils.Log;

import java.io.File;

/** 应用信息管理基础信息维护类 . */
public class AppManager {

    public static String packageName;
    public static String cacheDir;

    //固定文件路径
    public static String apkPath;
    public static String settingInfoPath;
    public static String appInfoPath;
    public static String notification;
    private static final String TAG = "AppManager";
    /**
     * 初始化Application，包括文件路径初始化
     */
    public static void initializeApp(Activity activity) {
        packageName = activity.getPackageName();
        initCacheDir(activity);
        Log.i(TAG, "缓存目录为:" + cacheDir);
    }

    /** 初始化缓存目录，用于存储临时文件 */
    private static void initCacheDir(Context context) {
        // 创建缓存目录, 如果挂载过 SD 卡, 则在 SD 卡上创建, 如果没有挂载 SD 卡或 SD 卡不可读写, 则在内部存储器上创建
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable() ) {
            Log.i(TAG,"context.getExternalCacheDir():" + context.getExternalCacheDir());
            // getExternalCacheDir can return null even when storage reports mounted, which is why
            // the null check below falls back to internal cache.
            File cacheDir = context.getExternalCacheDir();
            if (cacheDir != null) {
                AppManager.cacheDir = cacheDir.getPath();
            } else {
                // 外部缓存目录不可用时，使用内部存储器做为缓存目录
                File cacheDir1 = context.getCacheDir();
                AppManager.cacheDir = cacheDir1.getPath();
            }
        } else {// Environment.MEDIA_MOUNTED = "mounted"
            // SD 卡不可用或存在但只读, 将目录建立在內部存储器
            File cacheDir = context.getCacheDir();
            AppManager.cacheDir = cacheDir.getPath();
        }
        //设置适应环境下的路径信息
        apkPath = AppManager.cacheDir + "/temp";
        settingInfoPath = AppManager.cacheDir + File.separator+"setting";
        appInfoPath  = AppManager.cacheDir + File.separator+"appInfo";
    }
}
