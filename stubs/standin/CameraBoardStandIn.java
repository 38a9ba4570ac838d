package standin;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the drone's camera board, a device: a small server on loopback that speaks the
 * board's protocol as the app reads and writes it. TCP commands on its port (5200 by default,
 * system property cameraboard.port); H.264 by UDP to the address the app gives, made by jcodec's
 * encoder from a moving test picture with one bright square; a flight_status every second. It
 * prints every command it takes. Run: mvn -q compile exec:java -Dexec.mainClass=standin.CameraBoardStandIn
 */
public class CameraBoardStandIn implements Closeable {
    public static final int CODE_720P = 6, CODE_360P = 8;
    private static final int FRAMES = 10, FRAME_MS = 100, PACKET = 1024;
    private static final Pattern TAG = Pattern.compile("<([^=>]*)=([^>]*)>");

    private final ServerSocket server;
    private final Map<String, List<byte[]>> encoded = new HashMap<String, List<byte[]>>();
    private volatile boolean running = true, streaming, is720p, flipped;
    private volatile boolean answerHeartbeats = true;
    private volatile int channel = 6, videoSize = 1;
    private volatile DataOutputStream client;
    private volatile InetSocketAddress videoTarget;
    private final byte[] state = new byte[6];

    public CameraBoardStandIn(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    public static void main(String[] args) throws Exception {
        CameraBoardStandIn board = new CameraBoardStandIn(Integer.getInteger("cameraboard.port", 5200));
        System.out.println("camera-board stand-in on 127.0.0.1:" + board.server.getLocalPort());
        board.start();
        Thread.currentThread().join();
    }

    public void start() {
        thread("accept", new Runnable() {
            public void run() {
                while (running) {
                    try {
                        serve(server.accept());
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        thread("status", new Runnable() {
            public void run() {
                while (running && sleep(1000)) {
                    state[0] = (byte) 0xA5;
                    state[1] = (byte) channel;
                    state[2] = (byte) (is720p ? 1 : 0);
                    state[3] = (byte) (flipped ? 1 : 0);
                    state[4] = (byte) (streaming ? 1 : 0);
                    state[5] = (byte) 100;
                    reply("<cmd=flight_status><status=" + Base64.getEncoder().encodeToString(state) + ">");
                }
            }
        });
        thread("video", new Runnable() {
            public void run() {
                int frameNo = 0;
                while (running && sleep(FRAME_MS)) {
                    InetSocketAddress target = videoTarget;
                    if (streaming && target != null) {
                        sendFrame(target, frameNo++);
                    }
                }
            }
        });
    }

    /** Whether heartbeats get an answer; a board that stops answering is taken as gone. */
    public void setAnswerHeartbeats(boolean answer) {
        answerHeartbeats = answer;
    }

    /** The last flight status bytes it sent. */
    public byte[] getState() {
        return state.clone();
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        thread("client", new Runnable() {
            public void run() {
                try {
                    while (running) {
                        int head = in.readInt();
                        if (head == 1) {
                            in.readByte();
                            if (answerHeartbeats) {
                                synchronized (out) {
                                    out.writeInt(1);
                                    out.writeByte(0);
                                    out.flush();
                                }
                            }
                        } else if (head == 1002) {
                            int zero = in.readInt();
                            synchronized (out) {
                                out.writeInt(head);
                                out.writeInt(zero);
                                out.flush();
                            }
                            // Status and answers go to a link once it is verified, as the app
                            // reads its verify answer first.
                            client = out;
                        } else {
                            byte[] body = new byte[head];
                            in.readFully(body);
                            command(new String(body, 4, head - 5, "UTF-8"));
                        }
                    }
                } catch (IOException e) {
                    if (client == out) {
                        streaming = false;
                    }
                }
            }
        });
    }

    private void command(String text) {
        System.out.println("camera-board stand-in took: " + text.replaceAll("<password=[^>]*>", "<password=***>"));
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = TAG.matcher(text);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        String cmd = String.valueOf(map.get("cmd"));
        if (cmd.equals("WATCH_CAMERA_UDP")) {
            videoTarget = new InetSocketAddress(map.get("localip"), Integer.parseInt(map.get("localport")));
            reply("<cmd=WATCH_CAMERA_UDP_RESP><ret=0><localip=127.0.0.1><localport=" + freeUdpPort() + ">");
            streaming = true;
        } else if (cmd.equals("STOP_WATCH_CAMERA")) {
            streaming = false;
        } else if (cmd.equals("GET_CHANNEL_CMD") || cmd.equals("MODIFY_CHANNEL_CMD")) {
            if (map.containsKey("channal")) {
                channel = Integer.parseInt(map.get("channal"));
            }
            reply("<cmd=CHANNEL_INFO><CHANNEL=" + channel + ">");
        } else if (cmd.equals("GET_VIDEO_SIZE") || cmd.equals("MODIFY_VIDEO_SIZE")) {
            if (map.containsKey("videosize")) {
                videoSize = Integer.parseInt(map.get("videosize"));
            }
            reply("<cmd=VIDEO_SIZE_INFO><videosize=" + videoSize + ">");
        } else if (cmd.equals("SET_VIDEO_ROTATE")) {
            flipped = "1".equals(map.get("vflip"));
        } else if (cmd.equals("SET_720P")) {
            is720p = "1".equals(map.get("is720p"));
        } else if (cmd.equals("FLIGHT_CMD")) {
            byte[] frame = Base64.getMimeDecoder().decode(map.get("flightcmd"));
            StringBuilder hex = new StringBuilder();
            for (byte b : frame) {
                hex.append(String.format("%02x ", b & 0xff));
            }
            System.out.println("camera-board stand-in flight frame: " + hex);
        }
    }

    /** A UDP port nothing holds, for the app's flight frames (the app binds it itself). */
    private static int freeUdpPort() {
        try (DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return probe.getLocalPort();
        } catch (IOException e) {
            return 5202;
        }
    }

    private void reply(String text) {
        DataOutputStream out = client;
        if (out == null) {
            return;
        }
        try {
            byte[] data = text.getBytes("UTF-8");
            synchronized (out) {
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            client = null;
        }
    }

    private void sendFrame(InetSocketAddress target, int frameNo) {
        boolean hd = is720p;
        List<byte[]> frames = frames(hd ? 1280 : 640, hd ? 720 : 360, flipped);
        byte[] h264 = frames.get(frameNo % FRAMES);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(joined);
        try {
            d.writeInt(h264.length + 7 + 5);
            d.writeByte(0x03);
            d.writeInt(0);
            d.writeByte(0);
            d.writeByte(1);
            d.writeInt(frameNo * FRAME_MS);
            d.writeByte(hd ? CODE_720P : CODE_360P);
            d.write(h264);
            byte[] all = joined.toByteArray();
            int count = (all.length + PACKET - 1) / PACKET;
            try (DatagramSocket socket = new DatagramSocket()) {
                for (int i = 0; i < count; i++) {
                    int len = Math.min(PACKET, all.length - i * PACKET);
                    ByteBuffer packet = ByteBuffer.allocate(12 + len);
                    packet.putInt(0).putInt(frameNo).putShort((short) count).putShort((short) i);
                    packet.put(all, i * PACKET, len);
                    socket.send(new DatagramPacket(packet.array(), packet.capacity(), target));
                    if (i % 16 == 15) {
                        sleep(1);
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("camera-board stand-in: video send failed: " + e.getMessage());
        }
    }

    /** A loop of frames, a key frame first, whose SPS header byte is 0x27 as the board sends it. */
    private synchronized List<byte[]> frames(int width, int height, boolean flip) {
        String key = width + "x" + height + (flip ? "f" : "");
        List<byte[]> list = encoded.get(key);
        if (list != null) {
            return list;
        }
        list = new ArrayList<byte[]>();
        H264Encoder encoder = H264Encoder.createH264Encoder();
        encoder.setKeyInterval(FRAMES);
        ByteBuffer buf = ByteBuffer.allocate(width * height * 2);
        for (int i = 0; i < FRAMES; i++) {
            buf.clear();
            ByteBuffer out = encoder.encodeFrame(picture(width, height, i, flip), buf).getData();
            byte[] data = new byte[out.remaining()];
            out.get(data);
            if (i == 0) {
                data[4] = 0x27;
            }
            list.add(data);
        }
        encoded.put(key, list);
        return list;
    }

    /** A grey gradient with a white square moving left to right; flipped, it is upside down. */
    static Picture picture(int width, int height, int index, boolean flip) {
        Picture pic = Picture.create(width, height, ColorSpace.YUV420J);
        byte[] y = pic.getPlaneData(0);
        int side = height / 4, left = width / 8 + index * (width / 2) / FRAMES, top = height / 8;
        for (int row = 0; row < height; row++) {
            int srcRow = flip ? height - 1 - row : row;
            for (int col = 0; col < width; col++) {
                boolean square = col >= left && col < left + side && srcRow >= top && srcRow < top + side;
                int luma = square ? 235 : 40 + 80 * col / width;
                y[row * width + col] = (byte) (luma - 128);
            }
        }
        return pic;
    }

    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, "camera-board-" + name);
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        running = false;
        streaming = false;
        server.close();
    }
}
