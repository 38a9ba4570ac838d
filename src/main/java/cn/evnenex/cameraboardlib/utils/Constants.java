/*
 * Holds shared values for the camera board link: numeric command and response codes, the board's
 * host and ports, socket timeouts, the log tag and the debug switch that ELog reads. Most are
 * compile-time constants; RECEV_SOCKET_IP, RECEV_SOCKET_IP_PORT and isDebug are mutable statics,
 * so a change made anywhere is seen process-wide.
 */
package cn.evnenex.cameraboardlib.utils;

public class Constants {
    //CMDs
    public static final int DEVICE_INFO = 701;
    public static final int VIDEO_SIZE_INFO = 802;
    public static final int CHANNEL_INFO = 801;
    /**
     * The camera board's address; the system property "cameraboard.host" points it elsewhere, such
     * as a stand-in on this machine.
     */
    public static final String LOCAL_SOCKET_IP = System.getProperty("cameraboard.host", "192.168.42.1");
    /**
     * Starts equal to LOCAL_SOCKET_IP, which is read once at class initialization, so setting the
     * property later has no effect on either field.
     */
    public static String RECEV_SOCKET_IP = LOCAL_SOCKET_IP;
    public static final int LOCAL_SOCKET_IP_PORT = 5200;
    /**
     * Starts at 5202, the same value as LOCAL_UDP_CONTRL_SOCKET_IP_PORT.
     */
    public static int RECEV_SOCKET_IP_PORT = 5202;
    public static final int LOCAL_UDP_CONTRL_SOCKET_IP_PORT = 5202;
    public static final int LOCAL_UDP_SOCKET_IP_PORT = 5203;
    private final int UPDATECAMRRA = 5;
    public static final int PICTURELIST = 300;
    public static final int MANUALSNAPRESP = 401;
    public static final int DOWNLOADPIC = 301;
    public static final int VIDEOLIST = 302;
    public static final int MUC_SUCCESS = 304;
    public static final int DOWNLOADVIDEO = 303;
    public static final int CAMMAXRESTRICT = 305;
    public static final int MANUALRECORDRESP = 403;
    public static final int TCPVIDEOSOCKET = 402;
    public static final int UDPVIDEOSOCKET = 404;
    public static final int ACCESSPSWERRROR = 306;
    public static final int ACCESSPSWETRUE = 308;
    public static final int RECEVIEWATCHCAMERA = 307;
    public static final int UPDATEROMVERSION = 309;
    public static final int UPDATEROMING = 310;
    public static final int FLIGHT_STATUS_INFO = 803;

    public static final String TAG = "GDDrone";
    public static final int CONNECTION_TIME_OUT = 25000;
    public static final int SOCKETTIMEOUT = 6000;
    public static final int HEARTBEAT_TIMEOUT = 410;
    public static final int UPDATEEVENTNUM = 4;
    /**
     * Every ELog method except i(tag, msg) logs only while this is true.
     */
    public static boolean isDebug = true;
    // 通知相机切换到分享的事件
    private static final int TOSHARE = 501;
}
