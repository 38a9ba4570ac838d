/*
 * Loads the native "tracker" library once, when the class is initialized, and logs before and
 * after the load. It exposes an instance-level native tracker that takes a frame, a format flag,
 * the display size and a flip flag.
 */
package com.example.bodytracker;

import android.util.Log;

public class tkapi{

    static {
        Log.d("ContentValues", "before loadlibrary");
        System.loadLibrary("tracker");
        Log.d("ContentValues", "after loadlibrary");
    }

    public void printBlankLine(){
        System.out.println();
    }
    /**
     * The height argument comes before the width here, unlike in the static variant in api.
     */
    public native int[] tracker(byte[] yuv, int height, int width, boolean is_track_man,
                     int yuv_or_gray, /* 1 yuv, 0 gray*/
                     int disp_width, /*display screen resolution*/
                     int disp_height,
                     int flip_165 /* 1 flip, 0 no change*/);
}
