/*
 * Keeps one socket that reads length-prefixed frames on a background thread and turns type-0x03
 * frames into Vdata entries on the shared video queue. Each connect call starts a new thread,
 * which closes the previous socket before opening its own. The read loop runs until a read fails,
 * and that ends the thread with a log line.
 */
package cn.evnenex.cameraboardlib.net;

import cn.evnenex.cameraboardlib.bean.Vdata;
import cn.evnenex.cameraboardlib.bean.VideoData;
import cn.evnenex.cameraboardlib.util.DLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The TCP video socket: reads the board's joined frames (int datalen, type byte 0x03, 4 bytes, then
 * the video block of datalen - 5 bytes) into the shared video queue.
 */
public class TcpSocket {
    private static final String TAG = "TcpSocket";
    private static TcpSocket instance;
    private Socket socket;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static TcpSocket getInstance() {
        if (instance == null) {
            instance = new TcpSocket();
        }
        return instance;
    }

    public void connect(final String ip, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing the old socket makes the earlier thread's blocked read throw, so
                    // that thread logs and ends, leaving the newest one to fill the queue.
                    if (socket != null) {
                        socket.close();
                    }
                    socket = new Socket(ip, port);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // readInt takes four big-endian bytes. datalen counts the type byte, the
                        // four header bytes and the video, so a datalen of 105 leaves 100 video
                        // bytes, copied from offset 5.
                        int datalen = in.readInt();
                        byte[] frame = new byte[datalen];
                        in.readFully(frame);
                        // Frames of other types, or with nothing after the five-byte header, are
                        // still read in full and then dropped, so the stream stays aligned on the
                        // next length field.
                        if (frame[0] == 0x03 && datalen > 5) {
                            byte[] video = new byte[datalen - 5];
                            System.arraycopy(frame, 5, video, 0, video.length);
                            Vdata vdata = new Vdata();
                            vdata.setVideoData(video);
                            VideoData.Videolist.add(vdata);
                        }
                    }
                } catch (IOException e) {
                    DLog.e(TAG, "tcp video socket closed: " + e.getMessage());
                }
            }
        }).start();
    }
}
