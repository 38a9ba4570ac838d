/*
 * Acts as a process-wide front end to a camera board reached over the network. It connects a TCP
 * main socket, and when that succeeds it starts the command-response and receive threads, queues a
 * heartbeat command and notifies the registered CameraBoardCallback. Video is requested by opening
 * a UDP socket and passing the phone's IP and UDP port to CameraBoardCmd, and decoded Bitmaps
 * posted to mBmpHandler are handed to the callback. Messages posted to the handler from getHandler
 * carry a "data" HashMap and are dispatched by msg.what to connect sockets, update the receive
 * address or forward board values. context and mediaDirPath must be set before the calls that read
 * them.
 */
package cn.evnenex.cameraboardlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.SurfaceView;

import cn.evnenex.cameraboardlib.bean.CameraListInfo;
import cn.evnenex.cameraboardlib.callback.CameraBoardCallback;
import cn.evnenex.cameraboardlib.callback.ConnectStateChangedCallback;
import cn.evnenex.cameraboardlib.cameraboard.CameraBoardCmd;
import cn.evnenex.cameraboardlib.cameraboard.CmdRespondThread;
import cn.evnenex.cameraboardlib.cameraboard.ReceiveThread;
import cn.evnenex.cameraboardlib.decode.DecodeManager;
import cn.evnenex.cameraboardlib.net.MainSocket;
import cn.evnenex.cameraboardlib.net.NetworkManager;
import cn.evnenex.cameraboardlib.net.TcpManager;
import cn.evnenex.cameraboardlib.net.TcpSocket;
import cn.evnenex.cameraboardlib.net.UdpSocket;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;
import cn.evnenex.cameraboardlib.utils.ELog;
import cn.evnenex.cameraboardlib.utils.ImageUtils;
import cn.evnenex.cameraboardlib.utils.NetUtils;

import com.zalvoNix.lib;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraBoard {
    private final static String TAG = "CameraBoard";
    public static int heartCount;
    private static CameraBoard instance = null;

    /**
     * On the first call this creates the instance and installs a fresh CameraListInfo as the
     * current camera. Later calls return the same object and leave the current camera alone.
     */
    public static CameraBoard shareInstance() {
        if (instance == null) {
            instance = new CameraBoard();
            CameraListInfo.setCurrentCam(new CameraListInfo());
        }
        return instance;
    }

    /**
     * 摄像头连接后的回调
     */
    public CameraBoardCallback mCameraBoardCallback;

    public void setCameraBoardCallback(CameraBoardCallback cameraCallback) {
        this.mCameraBoardCallback = cameraCallback;
    }

    /**
     * Snapshots are written under "<mediaDirPath>/image/" and recordings under
     * "<mediaDirPath>/video/".
     */
    public String mediaDirPath;

    public void setMediaDirPath(String mediaDirPath) {
        this.mediaDirPath = mediaDirPath;
    }

    /**
     * openVideo reads the local IP through it, and set720POrVGA calls getSharedPreferences on it
     * directly, so it must be set before either runs.
     */
    public Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The view is handed to the DecodeManager singleton, and this class keeps no reference to it.
     */
    public void setSurfaceView(SurfaceView sv) {
        DecodeManager.sharedInstance().setSurfaceView(sv);
    }

    public boolean closeFlyCtrl() {
        return false;
    }

    public boolean isFlyCtrlOpened() {
        return true;
    }

    public static boolean isDisplayVideo;

    public boolean openFlyCtrl() {
        return true;
    }


    Timer connectTimer;

    /**
     * The task first runs after 200 ms and then every 1500 ms, calling connectOnce only while
     * MainSocket reports not connected. For example, a link that is down from the start gets
     * attempts at 200, 1700 and 3200 ms. Each call adds another repeating task to the same Timer
     * rather than replacing the earlier one.
     */
    public void startConnectTimer() {
        if (connectTimer == null) {
            connectTimer = new Timer();
        }
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!MainSocket.getInstance().isConnected()) {
                    connectOnce();
                }
            }
        }, 200, 1500);
    }


    /**
     * @return 返回当前wifi是否连接, false 表示wifi未连接
     */
    public boolean connect(Context context) {
        // Returns false without trying to connect when NetworkManager reports no wifi. Otherwise
        // it returns true whether or not a connection is started, so true means wifi is up, not
        // that the socket is connected.
        NetworkManager manager = new NetworkManager(context);
        boolean connect = manager.isWifiConnected();
        if (!connect) {
            DLog.d(TAG, "wifi was not connected!");
            return false;
        }
        // connectTcp is skipped while TcpManager's thread flag is set, so repeated calls do not
        // request a second connection.
        boolean tcpRunning = TcpManager.sharedInstance().isTcpThreadRunning;
        if (!tcpRunning) {
            TcpManager.sharedInstance().connectTcp(Constants.LOCAL_SOCKET_IP, Constants.LOCAL_SOCKET_IP_PORT, 500, connectStateChangedCallback);
        }
        return true;
    }


    public boolean connect() {
        // Unlike connect(Context), this checks neither wifi nor the thread flag, and it passes 200
        // rather than 500 as the third argument.
        TcpManager.sharedInstance().connectTcp(Constants.LOCAL_SOCKET_IP, Constants.LOCAL_SOCKET_IP_PORT, 200, connectStateChangedCallback);
        return true;
    }

    public void connectOnce() {
        // The connect timer calls this through connectTcpOnce, with 100 as the third argument.
        TcpManager.sharedInstance().connectTcpOnce(Constants.LOCAL_SOCKET_IP, Constants.LOCAL_SOCKET_IP_PORT, 100, connectStateChangedCallback);
    }

    public boolean isConnectVerified() {
        // Asks TcpManager, whereas isConnected asks MainSocket.
        return TcpManager.sharedInstance().isTcpConnected();
    }

    /**
     * Every TcpManager connect call in this class is given this callback. On success it runs
     * openVideoData, and on disconnect it forwards to mCameraBoardCallback only when one is set.
     */
    public ConnectStateChangedCallback connectStateChangedCallback = new ConnectStateChangedCallback() {
        @Override
        public void tcpConnectSuccess() {
            DLog.e(TAG, "Main socket connect连接成功!");
            openVideoData();
        }

        @Override
        public void tcpDisconnected() {
            DLog.e(TAG, "tcpDisconnected");
            if (mCameraBoardCallback != null) {
                mCameraBoardCallback.disconnect();
            }
        }
    };

    public void disconnect() {
        // The HEARTBEAT_TIMEOUT case of mHandler goes through the same TcpManager call.
        TcpManager.sharedInstance().disconnect();
    }

    public boolean isConnected() {
        return MainSocket.getInstance().isConnected();
    }

    public boolean openVideo() {
        DLog.e(TAG, "openVideo");
        // The UDP socket is opened before the IP and LOCAL_UDP_SOCKET_IP_PORT are sent to
        // watchCameraUdp. The method returns true regardless of either step.
        UdpSocket.getInstance().openUdpSocket();
        String ipAddress = NetUtils.getIpAddress(context);
        CameraBoardCmd.getInstance().watchCameraUdp(ipAddress, Constants.LOCAL_UDP_SOCKET_IP_PORT);
        return true;
    }

    public boolean pauseVideo() {
        // Only clears the static flag and sends nothing to the board, so it always returns false.
        isDisplayVideo = false;
        return isDisplayVideo;
    }

    public boolean closeVideo() {
        DLog.e(TAG, "close video");
        // Sends the stop request before clearing the flag. destory also runs this.
        CameraBoardCmd.getInstance().stopWatchCamer();
        isDisplayVideo = false;
        return true;
    }

    public boolean isVideoOpened() {
        // True only when the static flag is set and the main socket reports connected.
        return (isDisplayVideo && shareInstance().isConnected());
    }

    public void startDecode() {
        DecodeManager.sharedInstance().startDecode();
    }

    public void snapshot(String path, int nWidth) {
        // Path and width go unchanged to lib.jlocal_SnapShot, and nothing is checked here.
        lib.jlocal_SnapShot(path, nWidth);
    }

    public String snapshot(Bitmap bmp) {
        // A null bitmap returns null before any file is touched.
        if (bmp == null) return null;

        DLog.e(TAG, "snapshot bmpFrame: " + bmp);
        Date date = new Date();
        // The pattern yields a 17-digit name down to the millisecond, so two saves within the same
        // millisecond resolve to the same file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String strDate = format.format(date);
        String imgPath = mediaDirPath + "/image/" + strDate + ".jpg";
        File localFile = new File(imgPath);
        // The image directory is created on first use. If createNewFile throws, the method returns
        // null before encoding.
        if (!localFile.getParentFile().exists()) {
            localFile.getParentFile().mkdirs();
        }
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        try {
            // Encodes at JPEG quality 90. The path is returned only when saving succeeds, and an
            // IOException gives null.
            ImageUtils.saveBitmapToJPG(bmp, localFile, 90);
            return imgPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isRecordOpened() {
        return false;
    }

    public boolean openRecord(String path, int lastRecvSecond) {
        Log.e(TAG, "openRecord...");
        // Path and lastRecvSecond go unchanged to lib.jlocal_StartRec, and the method always
        // returns true.
        lib.jlocal_StartRec(path, lastRecvSecond);
        return true;
    }

    /**
     * gpu resize
     */
    public boolean filterRecord(int width, int height) {
        // Width and height go to lib.jopengl_Resize, and the method always returns true.
        lib.jopengl_Resize(width, height);
        return true;
    }

    public boolean openRecord() {
        Date date = new Date();
        // This name has only 14 digits, down to the second, so two calls within one second map to
        // the same .mp4 path. The method returns false only when the empty file cannot be created.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String strDate = format.format(date);
        String outFileUrl = mediaDirPath + "/video/" + strDate + ".mp4";

        File localFile = new File(outFileUrl);
        if (!localFile.getParentFile().exists()) {
            localFile.getParentFile().mkdirs();
        }
        if (!localFile.exists()) {
            try {
                localFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        Log.i(TAG, "outFileUrl: " + outFileUrl);
        return true;
    }

    public boolean closeRecord() {
        Log.e(TAG, "closeRecord...");
        // Calls lib.jlocal_StopRec and always returns true.
        lib.jlocal_StopRec();
        return true;
    }

    public List<File> getPictureFiles() {
        return null;
    }

    public List<File> getRecordFiles() {
        return null;
    }

    public boolean deleteFile(File file) {
        return false;
    }

    public boolean deleteFiles(List<File> files) {
        return false;
    }


    public boolean sendFlyCtrlData(Context context, byte[] data) {
        InetAddress addr = null;
        try {
            // RECEV_SOCKET_IP is resolved on every call, so a change made by the UDPVIDEOSOCKET
            // case takes effect on the next send. A failed lookup is the only path that returns
            // false.
            addr = InetAddress.getByName(Constants.RECEV_SOCKET_IP);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }
        // Base64.DEFAULT adds a trailing newline and breaks lines every 76 characters. For
        // example, 3 input bytes become 4 characters followed by a newline.
        String sendFlyData = Base64.encodeToString(data, Base64.DEFAULT);
        CameraBoardCmd.getInstance().udpFlightStrCmd(sendFlyData, addr);
        return true;
    }

    public boolean modifyWifiChannel(int channel) {
        CameraBoardCmd.getInstance().modifyWifiChannel(channel);
        return true;
    }

    /**
     * Each wrapper here returns true once the request is handed to CameraBoardCmd. Channel and
     * video-size values reach the callback only through the CHANNEL_INFO and VIDEO_SIZE_INFO cases
     * of mHandler.
     */
    public boolean getCurrentWifiChannel() {
        CameraBoardCmd.getInstance().getCurrentWifiChannel();
        return true;
    }

    public boolean modifyVideoSize(int videoSize) {
        CameraBoardCmd.getInstance().modifyVideoSize(videoSize);
        return true;
    }

    public boolean getCurrentVideoSize() {
        CameraBoardCmd.getInstance().getCurrentVideoSize();
        return true;
    }

    public void setVideoReverval(int isUp) {
        // isUp is passed unchanged to setVideoRotate.
        CameraBoardCmd.getInstance().setVideoRotate(isUp);
    }


    public void set720P(int i) {
        CameraBoardCmd.getInstance().set720P(i);
    }

    /**
     * This class only ever sets it to true, in openVideoData.
     */
    public boolean isPrepared = false;

    private void openVideoData() {
        DLog.e(TAG, "<<==== openVideoData ====>>");
        stop = false;
        // Thread.start throws IllegalThreadStateException when called on an already started
        // thread, so each thread is started only while isAlive is false. Both threads are started
        // before the heartbeat command is queued.
        if (!CmdRespondThread.sharedInstance().isAlive()) {
            CmdRespondThread.sharedInstance().start();
        }
        if (!ReceiveThread.getInstance().isAlive()) {
            ReceiveThread.getInstance().start();
        }

        // The heartbeat request is a one-entry map, with "cmd" set to "START_HEART", appended to
        // CmdRespondThread.cmdMaps.
        HashMap<String, String> map = new HashMap<>();
        map.put("cmd", "START_HEART");
        DLog.e(TAG, "openVideoData后发送心跳命令");
        CmdRespondThread.cmdMaps.add(map);
        isPrepared = true;
        if (mCameraBoardCallback != null) {
            mCameraBoardCallback.tcpConnectSuccess();
        }
    }

    /**
     * Starts true and is cleared by openVideoData on each successful connection.
     */
    public static boolean stop = true;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds
     * CameraBoard, so the first shareInstance call must happen on a thread that has a Looper.
     */
    public Handler mBmpHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // msg.obj must be a Bitmap, or the cast throws ClassCastException.
            bmpFrame = (Bitmap) msg.obj;
            // The bitmap is kept in bmpFrame and forwarded only once a callback is set.
            if (mCameraBoardCallback != null) {
                mCameraBoardCallback.videoData(bmpFrame);
            }
        }
    };
    private Bitmap bmpFrame;

    /**
     * Bound to the same Looper as mBmpHandler. Senders put a HashMap under the Bundle key "data",
     * and every case other than HEARTBEAT_TIMEOUT and default reads from it.
     */
    Handler mHandler = new Handler() {
        /*
         * 处理通过Bundle传递过来的消息
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            HashMap map = (HashMap) bundle.getSerializable("data");
            ELog.i(TAG, "map:" + map);
            switch (msg.what) {
                case Constants.TCPVIDEOSOCKET: {
                    // This case only connects the data socket while the main socket is connected.
                    // Otherwise it leaves without touching the map.
                    if (!CameraBoard.shareInstance().isConnected()) {
                        break;
                    }
                    try {
                        TcpSocket.getInstance().connect((String) map.get("localip"), Integer.parseInt((String) map.get("localport")));
                    } catch (NumberFormatException e) {
                        // A missing or non-numeric port leaves the data socket unconnected.
                        e.printStackTrace();
                    }
                }
                break;
                // The UDP socket is opened only while the main socket is connected, but the
                // receive address is updated either way. For example, a "localport" of "abc" keeps
                // the previous port while still taking the new ip.
                case Constants.UDPVIDEOSOCKET: {
                    if (CameraBoard.shareInstance().isConnected()) {
                        UdpSocket.getInstance().openUdpSocket();
                    }
                    String ip = (String) map.get("localip");
                    String sPort = (String) map.get("localport");
                    // A null ip keeps the previous RECEV_SOCKET_IP, which sendFlyCtrlData
                    // resolves.
                    if (ip != null) {
                        Constants.RECEV_SOCKET_IP = ip;
                    }
                    try {
                        Constants.RECEV_SOCKET_IP_PORT = Integer.parseInt(sPort);
                    } catch (NumberFormatException e) {
                        // A missing or non-numeric "localport" keeps the stored port.
                    }
                    DLog.e(TAG, "localipStr:" + ip + " localport:" + Constants.RECEV_SOCKET_IP_PORT);
                    break;
                }
                case Constants.CHANNEL_INFO: {
                    // The channel string is forwarded as received, and it is null when the key is
                    // absent.
                    String channelStr = (String) map.get("CHANNEL");
                    Log.e(TAG, "channelStr=" + channelStr);
                    if (mCameraBoardCallback != null) {
                        mCameraBoardCallback.wifiChannelChanged(channelStr);
                    }
                }
                break;

                case Constants.VIDEO_SIZE_INFO: {
                    // The size string is forwarded as received, and it is null when the key is
                    // absent.
                    String videosize = (String) map.get("videosize");
                    Log.e(TAG, "videosize=" + videosize);
                    if (mCameraBoardCallback != null) {
                        mCameraBoardCallback.videoSizeChanged(videosize);
                    }
                }
                break;
                case Constants.FLIGHT_STATUS_INFO: // 飞行状态
                    String flightStatus = (String) map.get("status");
                    if (flightStatus == null || mCameraBoardCallback == null) {
                        break;
                    }
                    // A value that is not valid Base64 makes Base64.decode throw
                    // IllegalArgumentException, and nothing here catches it.
                    byte[] data = Base64.decode(flightStatus, Base64.DEFAULT);
                    mCameraBoardCallback.flightStatus(data);
                    break;
                case Constants.HEARTBEAT_TIMEOUT: //心跳包超时，去断开连接
                    DLog.e(TAG, "心跳包超时，去断开连接");
                    TcpManager.sharedInstance().disconnect();
                    break;

                default:
                    break;
            }

        }
    };

    public Handler getHandler() {
        // Other components post their board messages to this handler.
        return mHandler;
    }

    public void destory() {
        // Only closeVideo runs here, so the TCP connection stays up until disconnect is called.
        closeVideo();
    }

    public void set720POrVGA() {
        // Reads "is720p" from the "data" preferences, defaulting to false. With no stored value,
        // set720P(0) is sent, and a stored true sends set720P(1).
        SharedPreferences preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isChecked = preferences.getBoolean("is720p", false);
        if (isChecked) {
            shareInstance().set720P(1);
        } else {
            shareInstance().set720P(0);
        }
    }
}
