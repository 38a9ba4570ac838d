/*
 * Runs the main link's receive loop on one thread. While the socket from MainSocket is connected
 * and verified, it reads a four-byte length header and then acts on it: a length of 1 is a
 * heartbeat, oversized bodies are skipped, and other bodies are read and parsed into key/value
 * maps. Each map with a cmd key is appended to CmdRespondThread.cmdMaps, so this class only
 * produces commands and another thread answers them. The loop ends only when CameraBoard.stop is
 * set, and an end of stream hands teardown to TcpManager.
 */
package cn.evnenex.cameraboardlib.cameraboard;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.net.MainSocket;
import cn.evnenex.cameraboardlib.net.TcpManager;
import cn.evnenex.cameraboardlib.util.DLog;
import cn.evnenex.cameraboardlib.utils.Constants;
import cn.evnenex.cameraboardlib.utils.ELog;
import cn.evnenex.cameraboardlib.utils.FormatTransfer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主链接 数据接收线程
 */
public class ReceiveThread extends Thread {
    private final String TAG = "ReceiveThread";
    /**
     * Holds the single receiver. interrupt resets it to null because a Java Thread can be started
     * only once.
     */
    public static ReceiveThread mReceiveThread;
    private ReceiveThread() {
    }
    /**
     * Creates the thread on first call without starting it, so callers must call start. Until the
     * next interrupt, every call returns the same object.
     */
    public static ReceiveThread getInstance() {
        if (mReceiveThread == null) {
            mReceiveThread = new ReceiveThread();
            mReceiveThread.setPriority(Thread.MAX_PRIORITY);
        }
        return mReceiveThread;
    }
    @Override
    public void run() {
        ELog.i(TAG, "run.....");
        byte[] data = null;
        // Counts consecutive passes spent waiting for a usable, verified socket; it goes back to 0
        // as soon as one pass finds the socket ready.
        int readCount = 0;
        while (true) {
            if (CameraBoard.stop)
                break;
            Log.d(TAG, "ReceiveThread Running on Thread num:" + Thread.currentThread().getId());
            try {
                //验证机制
                if (MainSocket.getInstance() == null || !MainSocket.getInstance().isConnected() || !MainSocket.isVerify
                        || MainSocket.getInstance().getInetAddress() == null) {
                    ELog.i(TAG, "j:" + readCount++);
                    if (readCount >= 30) {
                        Bundle bl = new Bundle();
                        bl.putString("key", "");
                        Message msg = new Message();
                        msg.what = 1;
                        msg.setData(bl);
                    }
                    try {
                        // Waits only 2 ms before rechecking, so an unready socket is polled
                        // quickly instead of blocking the loop.
                        sleep(2);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                // 已连接时计数清零
                readCount = 0;
                InputStream input = null;
                try {
                    input = MainSocket.getInstance().getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                data = new byte[4];//读取数据长度
                ELog.i(TAG, "in:" + input);
                if (input != null) {
                    // readFully waits for all four length bytes and throws at end of stream.
                    new DataInputStream(input).readFully(data, 0, 4);
                    ELog.i(TAG, "read:" + input);
                }

                // Applied on every pass after a header arrives, so the following blocking reads of
                // bodies and headers raise SocketTimeoutException after
                // Constants.CONNECTION_TIME_OUT instead of waiting forever.
                MainSocket.getInstance().setSoTimeout(Constants.CONNECTION_TIME_OUT);

                int length = FormatTransfer.hBytesToInt(data);
                // A length of 1 marks a heartbeat: heartCount is cleared and the single body byte
                // is consumed, so the next header starts on the right byte.
                if (length == 1) {
                    ELog.i(TAG, "收到心跳包");
                    CameraBoard.heartCount = 0;
                    if (input != null) {
                        input.read();
                    }
                    continue;
                }
                ELog.w(TAG, "服务器发来的数据长度:" + length);
                // Only positive lengths carry a body; 0 or negative values are dropped without
                // reading anything more.
                if (length > 0) {
                    receiveDataParse(input, length);//解析命令数据
                    //防止空转消耗CPU
                    try {
                        sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    continue;
                }

                ELog.i(TAG, "stop:" + CameraBoard.stop);

            } catch (EOFException eof) {
                // The board closed the link: drop it, as a heartbeat timeout does.
                TcpManager.sharedInstance().disconnect();
            } catch (SocketTimeoutException ste) {
                // SocketTimeoutException and EOFException must be caught before IOException
                // because both subclass it. A timeout only logs, leaves the link up and lets the
                // loop read again.
                ELog.i(TAG, "socket超时了..");
                Bundle bl = new Bundle();
                bl.putString("key", "");
                Message msg = new Message();
                msg.what = 1;
                msg.setData(bl);
                ELog.i(TAG, "stop:" + CameraBoard.stop);
            } catch (IOException e) {
                // Other I/O failures are only logged; the loop goes on and the next pass rechecks
                // the socket state.
                if (e.getMessage() != null && e.getMessage().contains("ETIMEDOUT")) {
                    ELog.i(TAG, "这里也超时了");
                } else {
                    ELog.w(TAG, "收数据有错误..." + e.getMessage());
                }
            }
        }
    }

    private void receiveDataParse(InputStream in, int cmdLength) {
        // Bodies above 3072 bytes (3 * 1024) are not parsed. For example, a 4000-byte body is
        // consumed and discarded, leaving the stream at the next header.
        if (cmdLength > (3 * 1024)) {
            try {
                // The body is skipped, so the next length header is read in step.
                new DataInputStream(in).skipBytes(cmdLength);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        byte[] cmdbyte = new byte[cmdLength];
        ELog.i(TAG, "本次总长度:" + cmdLength);
        if (cmdLength == 205) {
            ELog.i(TAG, "本次总长度:" + cmdLength);
        }

        try {
            int i = 0;
            int readByte;
            // Reads one byte at a time until cmdLength bytes are stored. If the stream ends early
            // the loop stops, and the unread tail of cmdbyte stays 0.
            while ((readByte = in.read()) != -1) {
                try {
                    cmdbyte[i] = (byte) readByte;
                    i = i + 1;
                    if (i == cmdLength) {
                        break;
                    }
                } catch (StringIndexOutOfBoundsException ste) {
                    ELog.w(TAG, "溢出" + ste.getMessage());
                }
            }
            // All whitespace is removed before matching, so spaces inside values are lost along
            // with those between tags.
            String sData = new String(cmdbyte, 0, cmdbyte.length).replaceAll("\\s", "");
            ELog.i(TAG, "sd:" + sData);
            HashMap<String, String> dataMap = new HashMap<String, String>(); //该键值允许有空的
            // Each non-greedy match is the text between one < and the next >; for
            // "<cmd=take_photo><mode=1>" this yields cmd=take_photo and mode=1.
            Matcher mat = Pattern.compile("(?<=<).*?(?=>)").matcher(sData);
            while (mat.find()) {
                // Only the first two pieces are kept: "<cmd>" maps cmd to an empty string and
                // "<a=b=c>" maps a to b. A repeated key keeps its last value.
                String[] tempData = mat.group().split("=");
                if (tempData.length < 2) {
                    dataMap.put(tempData[0], "");
                } else {
                    dataMap.put(tempData[0], tempData[1]);
                }
            }
            ELog.i(TAG, "databyte:" + Arrays.toString(cmdbyte));
            ELog.i(TAG, "dataMap:" + dataMap.toString());
            // Only maps with a cmd key are queued; flight_status commands are queued too but kept
            // out of the DLog output.
            if (dataMap.get("cmd") != null) {
                if (!dataMap.get("cmd").equals("flight_status")) {
                    DLog.i(TAG, "receive cmd: " + dataMap.get("cmd"));
                }
                CmdRespondThread.cmdMaps.add(dataMap);
            }
        } catch (IOException e) {
            ELog.i(TAG, "收到处理数据错误...");
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the thread and drops the singleton. The run loop checks only CameraBoard.stop and
     * catches sleep interruptions, so stopping it also needs that flag.
     */
    @Override
    public void interrupt() {
        ELog.i(TAG, "收到中断请求");
        super.interrupt();
        if (mReceiveThread != null) {
            mReceiveThread = null;
        }
    }
}
