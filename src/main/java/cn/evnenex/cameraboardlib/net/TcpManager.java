/*
 * Connects the shared MainSocket to a device and checks it with a command-echo handshake,
 * reporting success through a stored callback. connectTcp stores the target, stops any earlier
 * connect thread and starts ConnectRunnable, which recreates and retries the socket up to
 * MAX_RETRY_NUM times and then verifies it. connectTcpOnce makes a single attempt on a new thread,
 * with no retries. ip, port, timeOut and the callback are instance fields that those threads read,
 * so they are set before each thread starts. disconnect closes the socket and notifies the
 * callback.
 */
package cn.evnenex.cameraboardlib.net;

import cn.evnenex.cameraboardlib.callback.ConnectStateChangedCallback;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;
import cn.evnenex.cameraboardlib.utils.ELog;
import cn.evnenex.cameraboardlib.utils.FormatTransfer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

public class TcpManager{

    /**
     * Lazily creates the single instance on the first call; every later call returns the same
     * object.
     */
    public static TcpManager sharedInstance(){
        if(instance==null){
            instance = new TcpManager();
        }
        return instance;
    }

    private static TcpManager instance;

    private static final String TAG ="TcpManager";
    /**
     * Cap on connect attempts in ConnectRunnable. The counter increments before each attempt, so
     * at most 10 connects run.
     */
    private static final int MAX_RETRY_NUM = 10;
    private String ip;
    private int port;
    /**
     * Connect timeout in milliseconds, passed to Socket.connect. ConnectRunnable maps -1 to
     * Constants.SOCKETTIMEOUT, while connectTcpOnce passes the value unchanged.
     */
    private int timeOut;
    private ConnectStateChangedCallback connectStateChangedCallback;
    /**
     * True while a ConnectRunnable loop is retrying; cleared on success, after the retry cap or by
     * closeTcpConnectThread.
     */
    public boolean isTcpThreadRunning;
    /**
     * Result of the last handshake run by connectTcpOnce or isTcpConnected; ConnectRunnable keeps
     * its own result in a local variable instead.
     */
    boolean isTcpVerified;

    private TcpManager() {}

    public void connectTcp(String ip, int port, int timeOut, ConnectStateChangedCallback connectStateChangedCallback){
        DLog.e(TAG,"connectTcp");
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.connectStateChangedCallback = connectStateChangedCallback;
        // Stops the previous connect thread so only the new ConnectRunnable keeps retrying; the
        // new thread starts only after ip, port, timeOut and the callback are stored.
        closeTcpConnectThread();
        tcpThread = new Thread(new ConnectRunnable());
        tcpThread.start();
    }

    /**
     * 只尝试连接一次（不重试），连接成功后进行验证
     */
    public void connectTcpOnce(String ip, int port, int timeOut, ConnectStateChangedCallback connectStateChangedCallback){
        this.ip = ip;
        this.port = port;
        this.timeOut = timeOut;
        this.connectStateChangedCallback = connectStateChangedCallback;
        // Runs on its own thread that is not kept in tcpThread, so closeTcpConnectThread does not
        // interrupt it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reuses an already connected socket instead of reconnecting; a failed connect is
                // only printed and falls through to the check below.
                if (!MainSocket.getInstance().isConnected()) {
                    try {
                        MainSocket.getInstance().connect(new InetSocketAddress(TcpManager.this.ip, TcpManager.this.port), TcpManager.this.timeOut);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Verification runs only when connected. On a failed handshake the callback is not
                // called and MainSocket.isVerify is left unchanged.
                if (MainSocket.getInstance().isConnected()) {
                    try {
                        DLog.i(TAG, "MainSocket connected! Start verify...");
                        isTcpVerified = sendVerifyData(MainSocket.getInstance());
                    } catch (IOException e) {
                        DLog.i(TAG, "IOException " + e.getMessage());
                        e.printStackTrace();
                        isTcpVerified = false;
                    }
                    DLog.i(TAG,"MainSocket is verified: " + isTcpVerified);
                    if(isTcpVerified){
                        MainSocket.isVerify = true;
                        TcpManager.this.connectStateChangedCallback.tcpConnectSuccess();
                    }
                }
            }
        }).start();
    }

    /**
     * Tests the link by running a full handshake on the existing socket, so each call writes one
     * frame and blocks reading the reply; it returns false with no I/O when the socket is not
     * connected, and it updates isTcpVerified.
     */
    public boolean isTcpConnected(){
        boolean isAvailable = false;
        if (MainSocket.getInstance().isConnected()) {
            try {
                isTcpVerified = sendVerifyData(MainSocket.getInstance());
            } catch (IOException e) {
                DLog.i(TAG, "IOException " + e.getMessage());
                e.printStackTrace();
                isTcpVerified = false;
            }
            if(isTcpVerified) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    /**
     * Handshake: writes an 8-byte frame, the int command 1002 followed by a zero payload length,
     * both via toHH. It passes only if the 8 bytes read back are identical. A single read may
     * return fewer than 8 bytes, and unfilled slots stay zero, which fails the match. The read
     * blocks with no timeout unless one was set on the socket.
     */
    public boolean sendVerifyData(final Socket socket) throws IOException {
        boolean result = false;
        byte[] command = FormatTransfer.toHH(1002);     //命令
        byte[] dataLength = FormatTransfer.toHH(0);
        // Example: with the two 4-byte toHH values, data holds the command in bytes 0 to 3 and the
        // length in bytes 4 to 7.
        byte[] data = new byte[command.length + dataLength.length];
        System.arraycopy(command, 0, data, 0, command.length);
        System.arraycopy(dataLength, 0, data, command.length, dataLength.length);

        OutputStream outSocket = socket.getOutputStream();
        outSocket.write(data);
        outSocket.flush();
        InputStream in = socket.getInputStream();
        byte[] reply = new byte[8];
        in.read(reply, 0, 8);
        // Logs the reply decoded by hBytesToInt; this is informational only and does not affect
        // the result.
        ELog.i(TAG, "得到:" + FormatTransfer.hBytesToInt(reply));
        // 设备原样回传命令即为验证通过
        if(Arrays.equals(reply, data))
        {
            ELog.i(TAG, "验证过了");
            result = true;
        } else {
            ELog.i(TAG, "没验证过");
        }
        return result;
    }



    /**
     * Retry loop run on tcpThread. It reads the outer fields ip, port, timeOut and
     * connectStateChangedCallback and writes isTcpThreadRunning.
     */
    public class ConnectRunnable implements Runnable {

        private static final String TAG = "ConnectRunnable";


        @Override
        public void run()
        {
            isTcpThreadRunning = true;
            ELog.i(TAG, "socket,ip:" + ip+"port:" + port);
            int socketTimeOut=timeOut;
            // A timeout of -1 means use the SOCKETTIMEOUT default.
            if ((socketTimeOut == -1)) {
                socketTimeOut = Constants.SOCKETTIMEOUT;
            }
            int retryNum = 0;
            // The loop exits early when closeTcpConnectThread clears isTcpThreadRunning or
            // interrupts this thread; a newer connectTcp sets the flag again, so the interrupt is
            // what stops the older thread. interrupt() alone does not unblock a socket connect.
            while (isTcpThreadRunning && !Thread.currentThread().isInterrupted())
            {
                try {
                    // Each attempt starts from a fresh socket: closeMain discards the previous
                    // one, because a closed Socket cannot be connected again, and getInstance
                    // below creates a new one.
                    MainSocket.closeMain();
                    // Example: attempts run with retryNum 1 through 10; on the eleventh pass
                    // retryNum becomes 11, the loop gives up, and the callback is never called.
                    if (++retryNum > MAX_RETRY_NUM) {
                        DLog.i(TAG, "MainSocket connect failed, will not try again");
                        isTcpThreadRunning = false;
                        return;
                    }
                    MainSocket.getInstance().connect(new InetSocketAddress(ip, port), socketTimeOut);
                    // connect either returns connected or throws, so a failed attempt goes to the
                    // catches and the loop retries at once, with no delay.
                    if (MainSocket.getInstance().isConnected()) {
                        DLog.i(TAG, "MainSocket connected!!!");
                        break;
                    }
                } catch (UnknownHostException e) {
                    DLog.i(TAG, "UnknownHostException");
                    e.printStackTrace();
                } catch (IOException e) {
                    DLog.i(TAG, "IOException " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A thread that closeTcpConnectThread interrupted leaves here, so it neither clears the
            // flag of the thread that replaced it nor verifies on that thread's socket.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // Reached after a break on success; a verification that throws is logged.
            isTcpThreadRunning = false;
            boolean result = false;
            try {
                result = sendVerifyData(MainSocket.getInstance());
            } catch (IOException e) {
                DLog.i(TAG, "sendVerifyData失败，IOException " + e.getMessage());
                e.printStackTrace();
            }
            if(result) {
                DLog.i(TAG, "验证成功，连接到了Socket:" + MainSocket.getInstance().hashCode());
                // Set here and in connectTcpOnce. MainSocket.closeMain resets it.
                MainSocket.isVerify = true;
                // The callback runs on this background thread, not on the thread that called
                // connectTcp.
                connectStateChangedCallback.tcpConnectSuccess();
            } else {
                DLog.i(TAG, "连接验证失败！");
            }
        }

        /**
         * Same handshake as the outer sendVerifyData, but logged under ConnectRunnable's TAG.
         */
        public boolean sendVerifyData(final Socket socket) throws IOException {
            boolean result = false;
            byte[] command = FormatTransfer.toHH(1002);     //命令
            byte[] dataLength = FormatTransfer.toHH(0);
            byte[] data = new byte[command.length + dataLength.length];
            System.arraycopy(command, 0, data, 0, command.length);
            System.arraycopy(dataLength, 0, data, command.length, dataLength.length);

            OutputStream outSocket = socket.getOutputStream();
            outSocket.write(data);
            outSocket.flush();
            InputStream in = socket.getInputStream();
            byte[] reply = new byte[8];
            in.read(reply, 0, 8);
            ELog.i(TAG, "得到:" + FormatTransfer.hBytesToInt(reply));
            if(Arrays.equals(reply, data))
            {
                ELog.i(TAG, "验证过了");
                result = true;
            } else {
                ELog.i(TAG, "没验证过");
            }
            return result;
        }
    }



    /**
     * Closes and clears the shared socket, which also resets MainSocket.isVerify. The callback
     * hears tcpDisconnected only if the close did not throw. The connect thread is left as it is,
     * so a retry loop that is still running may open a new socket.
     */
    public void disconnect(){
        try {
            MainSocket.closeMain();
        } catch (IOException e) {
            DLog.e(TAG,"关闭MainSocket失败: " + e.getMessage());
            return;
        }
        if(connectStateChangedCallback!=null) {
            connectStateChangedCallback.tcpDisconnected();
        }
    }

    /**
     * Interrupts the thread if it is still alive and clears isTcpThreadRunning before dropping the
     * reference; a thread that already finished is simply forgotten. With no thread started, it
     * returns at once.
     */
    public void closeTcpConnectThread(){
        if(tcpThread==null){return;}
        if(tcpThread.isAlive()){
            tcpThread.interrupt();
        }
        isTcpThreadRunning=false;
        tcpThread = null;
    }
    /**
     * Thread running the current ConnectRunnable; null before the first connectTcp and after
     * closeTcpConnectThread.
     */
    public Thread tcpThread;//连接线程
}
