package com.guo.android_extend.widget;

/**
 * Stand-in for the GL rendering library's frame holder (com.guo.android_extend, not served): one
 * frame's bytes, sized by the constructor, and the params drawn with it.
 */
public class CameraFrameData {
    private final int width, height, format;
    private final byte[] data;
    private Object params;

    public CameraFrameData(int width, int height, int format, int size) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.data = new byte[size];
    }

    public byte[] getData() {
        return data;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}
