/*
 * Builds file paths for new photos and videos, deletes files and asks the media scanner to index
 * them. getCurrentPath takes the storage root from DevMountInfo, creates the main and per-type
 * folders beneath it and returns a path for a new file, or requests storage permission and returns
 * null when no root is available.
 */
package com.ralretia.gddrone.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralretia.gddrone.gallery.DevMountInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaUtil {
    /**
     * A missing file is ignored and the result of delete is not reported.
     */
    public static void deleteFile(String sPath) {
        File file = new File(sPath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Broadcasts a scan request for the file so it shows up in media listings; a null or empty
     * path sends nothing.
     */
    public static void mediaScanner(String path,Context context){
        if (path != null && path.length() > 0) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    public static String getCurrentPath(boolean isImg,Activity activity) {
        Calendar c = Calendar.getInstance();
        Date date = new Date(c.getTimeInMillis());
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
        String timestamp = sdfDate.format(date);
        String formatStr = isImg ? ".jpg" : ".mp4";

        String fileName = timestamp + formatStr;

        DevMountInfo devMountInfo = DevMountInfo.getInstance(activity);
        String path = devMountInfo.getMemoryAvailable(isImg);
        if(path == null){
            PermissionUtil.verifyStoragePermissions(activity);
            return null;
        }

        String dir = path + File.separator + devMountInfo.getMainDirFile() + File.separator + devMountInfo.getDirFile(isImg);
        File destination = new File(dir);
        if (!destination.exists()) {
            Log.d("paths", "paths:exists");
            destination.mkdirs();
        }

        String paths = path + File.separator + devMountInfo.getMainDirFile() + File.separator + devMountInfo.getDirFile(isImg)+File.separator + fileName;
        Log.d("paths", "paths:"+ paths);
        return paths ;
    }

    /**
     * Pads a one-character string to two, e.g. "7" to "07"; longer strings come back unchanged.
     */
    private static String addZero(String time) {
        if (time.length() == 1)
            time = "0" + time;
        return time;
    }

}
