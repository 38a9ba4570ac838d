/*
 * Exposes a static native tracker that takes a byte frame and returns ints.
 */
package com.example.bodytracker;

public class api{
    public void printBlankLine(){
        System.out.println();
    }
    public static native int[] tracker(byte[] yuv_data, int w, int h, boolean tracking);
}
