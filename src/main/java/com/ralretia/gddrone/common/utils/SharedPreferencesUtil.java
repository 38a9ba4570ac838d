/*
 * Stores and reads app settings, Wi-Fi credentials and flags in a single private preferences file
 * named cachevalue. Every method reopens that file by name, setters write through an editor and
 * commit, and getters fall back to false or an empty string when the key was never written.
 */
package com.ralretia.gddrone.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {

    private static final String SHARE_PATH = "share_path";
    private static final String WIFI_SSID = "wifi_ssid";
    private static final String WIFI_PASSWORD = "wifi_password";
    private static final String WIFI_TYPE = "wifi_type";
    private static final String FULL_SCREEN = "full_screen";
    private static final String AILERON = "aileron";
    private static final String LIFTING = "lifting";

    /**
     * Writes any caller-supplied key into the same file as the named settings, so a key such as
     * isFullScreen here would change what isFullScreen returns.
     */
    public static void setBoolean(Context context, String key, boolean value){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // commit writes to disk synchronously on the calling thread before returning; its boolean
        // result is dropped.
        editor.putBoolean(key,value).commit();
    }
    public static boolean getBoolean(Context context, String key){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        return preferences.getBoolean(key,false);
    }

    public static void setSSID(Context context,String ssid){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A null ssid is accepted by putString and removes the key, so getSSID then returns the
        // empty default.
        editor.putString(WIFI_SSID,ssid).commit();
    }
    public static String getSSID(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no SSID has been saved.
        return preferences.getString(WIFI_SSID,"");
    }

    public static void setWifiPassword(Context context,String password){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WIFI_PASSWORD,password).commit();
    }

    public static String getWifiPassword(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        return preferences.getString(WIFI_PASSWORD,"");
    }

    public static void setFullScreen(Context context,boolean isFullScreen){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stored under the literal key isFullScreen, not the value of FULL_SCREEN, so only
        // isFullScreen and getBoolean with that same literal read it back.
        editor.putBoolean("isFullScreen",isFullScreen).commit();
    }
    public static boolean isFullScreen(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        return preferences.getBoolean("isFullScreen",false);
    }

    public static void setAltitudeHeightMode(Context context,boolean altitudeHeightMode){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key isAltitudeHeightMode; false until set, which is also what a fresh install reads.
        editor.putBoolean("isAltitudeHeightMode",altitudeHeightMode).commit();
    }

    public static boolean isAltitudeHeightMode(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        return preferences.getBoolean("isAltitudeHeightMode",false);
    }

    public static void setTest(Context context,boolean isTest){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Key isTest in the shared cachevalue file; reads as false until setTest(true) commits.
        editor.putBoolean("isTest",isTest).commit();
    }

    public static boolean isTest(Context context){
        SharedPreferences preferences = context.getSharedPreferences("cachevalue",Context.MODE_PRIVATE);
        return preferences.getBoolean("isTest",false);
    }
}
