/*
 * Shows camera video on a surface. Once the surface is sized, a background thread drains
 * VideoData.Videolist, taking the head buffer under the list's lock and passing it to parse. parse
 * reads a 7-byte header: byte 1 picks the codec and byte 6 a resolution index. When that index
 * changes, parse sets up the lib renderer and decoder again, then decodes the payload. Each frame
 * the decoder reports as decoded posts message 21 to the handler given through setHandler.
 */
package com.zalvoNix;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.bean.VideoData;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String TAG = "VideoSurfaceView";
    public SurfaceHolder surfaceHolder;
    Boolean _quit;
    /**
     * Resolution index of the last frame parsed. It starts at -1, which no accepted index equals,
     * so the first valid frame always runs the setup.
     */
    int recType = -1;
    boolean isFirstFrame = true;
    /**
     * Set from the header's resolution index and codec byte. They keep their previous values when
     * the codec byte is neither 0 nor 1.
     */
    int width, height, type;
    private Handler mHandler;
    private Thread decodeThread;
    /**
     * The handler receives message 21 for each frame that decodes successfully.
     */
    public void setHandler(Handler handler){
        mHandler = handler;
    }

    public VideoSurfaceView(Context context) {
        super(context);
        init();
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /*初始化操作*/
    private void init() {
        // 获得SurfaceHolder对象
        surfaceHolder = getHolder();
        // 添加回调
        surfaceHolder.addCallback(this);
    }

	/*SurfaceView的三个回调方法*/

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        Log.e(lib.tag,"surface changed");
        // A decode thread is started only when none is running, so repeated changes never leave
        // several threads taking from the same list.
        if (decodeThread == null || !decodeThread.isAlive()) {
            decodeThread = new Thread(this);
            decodeThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void run() {
        Log.e(lib.tag,"surface run");
        // Setting the flag here means any thread clearing it while this loop runs stops the loop;
        // it is set again when a surface change starts a new thread.
        CameraBoard.isDisplayVideo = true;
        // The loop polls without waiting, so an empty list goes straight back to the check.
        while (CameraBoard.isDisplayVideo) {
            if (null != VideoData.Videolist && VideoData.Videolist.size() != 0) {
                try {
                    byte[] buffer = null;
                    // Taking and removing the head under the list's lock keeps other code that
                    // locks the same list from interleaving. If more than 100 frames are still
                    // queued, the whole backlog is dropped.
                    synchronized (VideoData.Videolist) {
                        buffer = VideoData.Videolist.get(0).getVideoData();
                        VideoData.Videolist.remove(0);
                        if (VideoData.Videolist.size() > 100) {
                            VideoData.Videolist.clear();
                        }
                    }


                    if (buffer != null) {
                        long startTime = System.currentTimeMillis();
                        Log.i(TAG, "解码---------0");
                        parse(buffer , buffer.length);
                        int timeC = (int) (System.currentTimeMillis() - startTime);
                        Log.i(TAG, "解码显示时间：" + timeC);
                    }
                } catch (NullPointerException e) {
                    Log.i(TAG, "解码时空指针异常");
                } catch (IndexOutOfBoundsException e) {
                }
            } else {
                if (!VideoData.audioArraryList.isEmpty()) {
                }
            }
        }
    }

    void parse(byte[] data, int length) {
        // Frames shorter than the 7-byte header, or whose stated length exceeds the array, are
        // dropped.
        if (data == null || length < 7 || length > data.length) {
            return;
        }
        // Only indexes 0 to 9 are accepted; any other value drops the frame before any decoder
        // state changes.
        if (data[6] < 0 || data[6] > 9) {
            return;
        }
        // Setup runs only when the index changes. For example, a frame with byte 6 = 4 arriving
        // after frames with 2 switches from 320x240 to 640x480 and reopens both the renderer and
        // the decoder.
        if (data[6] != recType){
            recType = data[6];

            Log.i("gyl", "isFirstFrame" + isFirstFrame);
            isFirstFrame = false;
            // Byte 1 picks the decoder type, 0 or 1. Any other value keeps the earlier type, which
            // is 0 at first.
            if (data[1] == 0) {
                Log.e("gyl", "mpeg code");
                type = 0;
            }
            if (data[1] == 1) {
                Log.e("gyl", "h264 code");
                type = 1;
            }

            if (data[6] == 0) {
                width = 160;
                height = 120;
            }
            if (data[6] == 1) {
                width = 176;
                height = 144;
            }
            if (data[6] == 2) {
                width = 320;
                height = 240;
            }
            if (data[6] == 3) {
                width = 352;
                height = 288;
            }
            if (data[6] == 4) {
                width = 640;
                height = 480;
            }
            if (data[6] == 5) {
                width = 720;
                height = 480;
            }
            if (data[6] == 6) {
                width = 1280;
                height = 720;
            }
            if (data[6] == 7) {
                width = 1920;
                height = 1080;
            }
            if (data[6] == 8) {
                width = 640;
                height = 360;
            }
            if (data[6] == 9) {
                width = 320;
                height = 180;
            }

            Log.i(TAG, "width:"+width+"height:"+height);

            // The renderer gets the current surface and the new size before the decoder is set up
            // with the same size.
            lib.jopenglInit(surfaceHolder.getSurface(), width, height);

            lib.jvideo_decode_init(type, width, height);
        }

        // The payload is everything after the 7-byte header. A frame of exactly 7 bytes gives an
        // empty array, which is still passed to the decoder.
        byte[] video = new byte[length - 7];
        for (int i = 0; i < length - 7; i++) {
            video[i] = data[i + 7];
        }


        long startTime = System.currentTimeMillis();
        Log.i(TAG, "解码---------0");
        int n = lib.jvideo_decode_frame(video, video.length);

        Log.e(TAG, "解码n:" + n + "thead id is "+Thread.currentThread().getId());
        // Only a positive decoder result posts message 21, which carries no object.
        if (n > 0 ) {
            Message msg = Message.obtain(mHandler, 21, null);
            mHandler.sendMessage(msg);
        }

    }

}
