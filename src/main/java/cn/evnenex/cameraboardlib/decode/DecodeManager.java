/*
 * Decodes queued video frames through the native lib and hands the NV21 output to the CameraBoard
 * callback. startDecode starts a DecodeThread that repeatedly takes the first entry of
 * VideoData.Videolist under that list's lock and passes it to parse. parse reads a 7-byte header
 * and reinitialises the native decoder whenever the resolution code changes, plus the OpenGL
 * surface when a SurfaceView is set. It then decodes the rest into a frame buffer sized for that
 * resolution. setSurfaceView must come before such a reinitialisation, or the surface is not set
 * up until the next one.
 */
package cn.evnenex.cameraboardlib.decode;

import android.util.Log;
import android.view.SurfaceView;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.bean.VideoData;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.FrameHelper;

import com.zalvoNix.lib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频解码
 */
public class DecodeManager {
    private final static String TAG = "DecodeManager";
    private static DecodeManager instance;
    public SurfaceView surfaceView;
    public static ExecutorService executor;
    /**
     * recType is the last resolution code seen, and -1 forces a reinitialisation on the next
     * frame. width and height keep their previous values for codes outside 0 to 9, and type keeps
     * its value when data[1] is neither 0 nor 1.
     */
    int recType = -1, type, width, height;
    boolean isFirstFrame = true;
    boolean isKeyFrame = false;
    DecodeThread decodeThread;
    FrameHelper frameHelper;
    boolean is720p = false;
    boolean isInitDecode = false;

    /**
     * Lazily creates the manager together with a one-thread executor; both are created only on the
     * first call.
     */
    public static DecodeManager sharedInstance() {
        if (instance == null) {
            instance = new DecodeManager();
            executor = Executors.newFixedThreadPool(1);
        }
        return instance;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void startDecode() {
        // Resetting recType makes the next parsed frame reinitialise the decoder and surface even
        // if the resolution has not changed.
        recType = -1;
        isFirstFrame = true;
        // A new DecodeThread is built only when none exists, it was interrupted, or it has ended,
        // because a finished Thread cannot be restarted.
        if (decodeThread == null || decodeThread.isInterrupted() || decodeThread.getState() == Thread.State.TERMINATED) {
            DLog.e(TAG, "新建解码器 DecodeManager");
            decodeThread = new DecodeThread();
            decodeThread.setPriority(Thread.MAX_PRIORITY);
        }
        DLog.e(TAG, "startDecode，状态：" + decodeThread.getState());

        switch (decodeThread.getState()) {
            // Only a NEW thread is started, after clearing queued frames so decoding begins with
            // fresh data. In any other state the existing thread is left as it is.
            case NEW:
                synchronized (VideoData.Videolist) {
                    VideoData.clear();//清空数据
                }
                decodeThread.start();
                break;
            case BLOCKED:
                break;
            case RUNNABLE:
                break;
            case TERMINATED:
                break;
            case TIMED_WAITING:
                break;
            case WAITING:
                break;
        }
    }

    void parse(byte[] data, int length) {
        // 包头共 7 字节：data[1] 为编码类型，data[6] 为分辨率；分辨率变化时重新初始化解码器
        if (data[6] != recType) {
            recType = data[6];
            // Code 6 is 1280x720, the only resolution the callback reports as is720p.
            is720p = data[6] == 6;
            Log.i("gyl", "isFirstFrame " + isFirstFrame);

            isFirstFrame = false;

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
            Log.i(TAG, "width:" + width + " height:" + height);

            if (surfaceView != null) {
                lib.jopenglInit(surfaceView.getHolder().getSurface(), width, height);
            }
            lib.jvideo_decode_init(type, width, height);
        }

        int i;

        // Strips the 7-byte header. A frame shorter than 12 bytes throws IndexOutOfBoundsException
        // at data[6] or filterbuf[4], and the decode loop catches it and discards that frame.
        byte[] filterbuf = new byte[length - 7];
        for (i = 0; i < filterbuf.length; i++) {
            filterbuf[i] = data[i + 7];
        }
        if (filterbuf[4] == 39) {
            isKeyFrame = true;
        } else {
            isKeyFrame = false;
        }

        // NV21 holds a full-size luma plane plus interleaved chroma at half that size, so 1280x720
        // needs 1280*720*1.5 = 1,382,400 bytes.
        byte[] yuvframe = new byte[(int) (height * width * 1.5f)];

        lib.jvideo_decode_frame_with_nv21(filterbuf, filterbuf.length, 0, yuvframe);

        if (CameraBoard.shareInstance().mCameraBoardCallback != null) {
            CameraBoard.shareInstance().mCameraBoardCallback.nv21VideoData(yuvframe, isKeyFrame, is720p);
        }
    }

    public class DecodeThread extends Thread {

        @Override
        public void run() {
            // Raised when the thread starts, so clearing CameraBoard.isDisplayVideo elsewhere, or
            // interrupting the thread, is what ends this loop.
            CameraBoard.isDisplayVideo = true;

            while (true) {
                if (!CameraBoard.isDisplayVideo || isInterrupted()) {
                    break;
                }

                // With an empty queue the loop goes straight back to the exit checks without
                // sleeping.
                if (VideoData.Videolist == null || VideoData.Videolist.size() == 0) {
                    VideoData.audioArraryList.isEmpty();
                } else {

                    try {
                        synchronized (VideoData.Videolist) {
                            //取出一帧
                            byte[] imageData = VideoData.Videolist.get(0).getVideoData();

                            VideoData.Videolist.remove(0);

                            // If more than 100 frames are still waiting after one is taken, the
                            // whole backlog is dropped, so decoding resumes from the newest
                            // arrivals.
                            if (VideoData.Videolist.size() > 100) {
                                VideoData.Videolist.clear();
                            }

                            //解码
                            if (imageData != null && imageData.length > 0) {
                                // parse runs while the list lock is held, so code that
                                // synchronizes on Videolist to add frames waits until this frame
                                // is decoded.
                                parse(imageData, imageData.length);
                            }
                        }
                    } catch (NullPointerException e) {
                        Log.i(TAG, "解码时空指针异常");
                    } catch (IndexOutOfBoundsException e) {
                        // 丢弃本帧
                    }
                }
            }
            DLog.e(TAG, "解码器执行完毕");
        }
    }
}
