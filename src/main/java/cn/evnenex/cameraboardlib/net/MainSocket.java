/*
 * Keeps one shared Socket, created on the first getInstance call, for every writer to use.
 * closeMain closes it, clears isVerify and drops it, so the next getInstance yields a new
 * unconnected socket. sendData pushes a byte array through that socket and only logs an
 * IOException.
 */
package cn.evnenex.cameraboardlib.net;

import android.util.Log;

import cn.evnenex.cameraboardlib.utils.ELog;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 长连接
 */
public class MainSocket extends Socket {

    /**
     * Public flag that other classes set after a passed handshake; closeMain clears it.
     */
    public static boolean isVerify = false;

    private static String TAG = "MainSocket";

    private static MainSocket mMainSocket;

    private MainSocket(){

    }

    public static MainSocket getInstance() {
        if (mMainSocket == null) {
            mMainSocket = new MainSocket();
        }
        return mMainSocket;
    }

    public static void closeMain() throws IOException {
        if (mMainSocket != null) {
            mMainSocket.close();
            isVerify = false;
            mMainSocket = null;
        }
    }

    public static synchronized void sendData(byte[] data){
        try {
            DataOutputStream dout = new DataOutputStream(MainSocket.getInstance().getOutputStream());
            dout.write(data);
            dout.flush();
        } catch (IOException e) {
            Log.i(TAG,"sendData err");
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void close() throws IOException {
        ELog.i(TAG, "connect被关闭了...");
        super.close();
    }
}
