/*
 * Receives the camera board's events: video frames as a Bitmap, as Y and UV planes or as NV21
 * bytes, connection changes, video size and Wi-Fi channel changes, and raw flight status bytes.
 */
package cn.evnenex.cameraboardlib.callback;

import android.graphics.Bitmap;

public interface CameraBoardCallback {

    void videoData(Bitmap mBitmap);

    //yuv
    void yuvVideoData(byte[] yData, byte[] uvData);


    //nv21
    void nv21VideoData(byte[] nv21, boolean videoSizeChanged, boolean realTCP);

    void disconnect();

    void tcpConnectSuccess();

    void videoSizeChanged(String str);

    void wifiChannelChanged(String ch);

    void flightStatus(byte[] data);


}
