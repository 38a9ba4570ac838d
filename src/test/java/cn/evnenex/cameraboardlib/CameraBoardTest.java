/*
 * Exercises CameraBoard and its TCP and UDP singletons end to end. These are shared objects with
 * static flags, so every test resets or restores what it changes. setUp makes a Recorder the
 * board's callback so tests can poll what the board reported. Some tests use the board that
 * TestSupport.board() provides, through connectAndWatch. Others open a loopback ServerSocket and
 * play the board side themselves, echoing the verify frame and writing length-prefixed text
 * messages. The video tests feed UDP packets to UdpSocket.packageVideo directly. The running()
 * helper counts worker threads by looking for their run() frames in live stack traces.
 */
package cn.evnenex.cameraboardlib;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.evnenex.cameraboardlib.bean.VideoData;
import cn.evnenex.cameraboardlib.callback.ConnectStateChangedCallback;
import cn.evnenex.cameraboardlib.net.MainSocket;
import cn.evnenex.cameraboardlib.net.TcpManager;
import cn.evnenex.cameraboardlib.net.UdpSocket;
import cn.evnenex.cameraboardlib.utils.Constants;

import com.ralretia.gddrone.TestSupport;
import com.ralretia.gddrone.TestSupport.Recorder;
import com.ralretia.gddrone.model.FlyData;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import standin.CameraBoardStandIn;

/** The camera-board library as the app joins it, against the camera-board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CameraBoardTest {
    private CameraBoard board;
    private Recorder recorder;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Both helpers are called before the shared board instance is configured. Each test then
        // re-points that singleton's context and callback, because CameraBoard.shareInstance()
        // returns the same object in every test.
        TestSupport.board();
        TestSupport.wifi();
        app = RuntimeEnvironment.getApplication();
        board = CameraBoard.shareInstance();
        board.setContext(app);
        recorder = new Recorder();
        board.setCameraBoardCallback(recorder);
    }

    /** A fresh link, as MainActivity makes it: connect, then on success ask for video. */
    private void connectAndWatch(boolean hd) throws Exception {
        // connectAndWatch writes the 720p choice first, so set720POrVGA below reads the value this
        // test wants.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("is720p", hd).commit();
        // An earlier test may have left the singleton linked; disconnecting first makes connect()
        // start a fresh link.
        if (board.isConnected()) {
            board.disconnect();
        }
        assertTrue(board.connect(app));
        // A connect callback alone is not enough: the wait also needs MainSocket.isVerify, so
        // video is requested only on a verified link.
        assertTrue("verified link", idleUntil(() -> recorder.connects > 0 && MainSocket.isVerify, 10000));
        board.set720POrVGA();
        board.openVideo();
        board.startDecode();
    }

    /**
     * Counts bytes above 200 in the first width*height bytes, the luma plane of an NV21 frame. The
     * chroma bytes that follow are ignored.
     */
    private static int bright(byte[] nv21, int width, int height) {
        int count = 0;
        for (int i = 0; i < width * height; i++) {
            count += (nv21[i] & 0xff) > 200 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void connectVerifiesAndHeartbeatsAreAnswered() throws Exception {
        connectAndWatch(false);
        // Raising the counter and waiting for it to fall to 1 or below shows that a heartbeat
        // answer from the board resets it.
        CameraBoard.heartCount = 5;
        assertTrue("heartbeat answer resets the count", idleUntil(() -> CameraBoard.heartCount <= 1, 5000));
        assertTrue(board.isConnected());
    }

    @Test
    public void wrongVerifyAnswerLeavesItUnconnected() throws Exception {
        try (ServerSocket fake = new ServerSocket(0)) {
            final boolean[] success = {false};
            TcpManager.sharedInstance().connectTcp("127.0.0.1", fake.getLocalPort(), 500, new ConnectStateChangedCallback() {
                public void tcpConnectSuccess() {
                    success[0] = true;
                }

                public void tcpDisconnected() {
                }
            });
            try (Socket s = fake.accept()) {
                s.getInputStream().read(new byte[8]);
                // Instead of echoing the client's eight bytes, the fake board answers with eight
                // fixed bytes that differ from them.
                s.getOutputStream().write(new byte[]{0, 0, 3, (byte) 0xea, 0, 0, 0, 1});
                assertTrue(idleUntil(() -> !TcpManager.sharedInstance().isTcpThreadRunning, 5000));
                // The extra wait after the connect thread ends gives any late success callback
                // time to fire before the asserts.
                Thread.sleep(300);
                assertFalse(success[0]);
                assertFalse(MainSocket.isVerify);
            }
        }
        board.disconnect();
    }

    /** A callback that counts the verified links it is told of. */
    private static class Links implements ConnectStateChangedCallback {
        /**
         * volatile because connect threads increment it while the test thread polls it.
         */
        volatile int up;

        public void tcpConnectSuccess() {
            up++;
        }

        public void tcpDisconnected() {
        }
    }

    /** Accepts one link on the fake board and echoes its verify frame, as the board does. */
    private static Socket acceptVerified(ServerSocket fake) throws Exception {
        Socket s = fake.accept();
        byte[] verify = new byte[8];
        // readFully blocks until all eight verify bytes arrive, so the echo is complete even if
        // the client's frame comes in pieces.
        new java.io.DataInputStream(s.getInputStream()).readFully(verify);
        s.getOutputStream().write(verify);
        return s;
    }

    @Test
    public void aNewConnectStopsTheWaitingOneAndAFailedVerifyIsNoLink() throws Exception {
        Links links = new Links();
        // A backlog of 1 on a socket that never accepts fills quickly. Each extra connect then
        // times out after 300 ms, which ends the loop, and any later connect to this port stays
        // waiting.
        try (ServerSocket full = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            java.util.List<Socket> queued = new java.util.ArrayList<>();
            try {
                // A full accept queue: the next connect to it waits.
                while (queued.size() < 8) {
                    Socket q = new Socket();
                    queued.add(q);
                    q.connect(new java.net.InetSocketAddress("127.0.0.1", full.getLocalPort()), 300);
                }
            } catch (java.net.SocketTimeoutException expected) {
            }
            TcpManager.sharedInstance().connectTcp("127.0.0.1", full.getLocalPort(), 500, links);
            Thread.sleep(100);
            // The second connectTcp is made while the first still waits in connect. The assert
            // that follows expects only one ConnectRunnable to remain in run().
            TcpManager.sharedInstance().connectTcp("127.0.0.1", full.getLocalPort(), 500, links);
            Thread.sleep(300);
            assertEquals("connect threads", 1, running("cn.evnenex.cameraboardlib.net.TcpManager$ConnectRunnable"));
            assertTrue(TcpManager.sharedInstance().isTcpThreadRunning);
            // The waiting thread and main socket are closed before the queued sockets, so nothing
            // is left connecting to a port that is about to close.
            TcpManager.sharedInstance().closeTcpConnectThread();
            MainSocket.closeMain();
            for (Socket q : queued) {
                q.close();
            }
        }

        try (ServerSocket fake = new ServerSocket(0)) {
            linkOnceThenReset(fake, links);
            // After the board resets the link, the client must no longer report itself connected.
            assertFalse("verify on a reset link", TcpManager.sharedInstance().isTcpConnected());
            linkOnceThenReset(fake, links);
            // The fake accepts at the OS level but nobody reads or echoes, so this link never
            // verifies. links.up must stay at the 2 counted by the two linkOnceThenReset calls.
            TcpManager.sharedInstance().connectTcpOnce("127.0.0.1", fake.getLocalPort(), 500, links);
            Thread.sleep(500);
            assertEquals("no success from a failed verify", 2, links.up);
        }
        board.disconnect();
    }

    /** Links once to the fake board by connectTcpOnce, then the board resets that link. */
    private void linkOnceThenReset(ServerSocket fake, Links links) throws Exception {
        board.disconnect();
        int before = links.up;
        TcpManager.sharedInstance().connectTcpOnce("127.0.0.1", fake.getLocalPort(), 500, links);
        try (Socket s = acceptVerified(fake)) {
            assertTrue(idleUntil(() -> links.up == before + 1, 5000));
            // A linger time of 0 makes close() send a TCP reset instead of a normal FIN.
            s.setSoLinger(true, 0);
        }
        // Gives the client time to notice the reset before the caller asserts or reconnects.
        Thread.sleep(200);
    }

    /** A board message: [int length][length bytes of text]. */
    private static void send(java.io.OutputStream out, String text) throws Exception {
        DataOutputStream d = new DataOutputStream(out);
        // The length is the char count while writeBytes writes one byte per char, so the header
        // matches the body only for single-byte text, which every caller uses.
        d.writeInt(text.length());
        d.writeBytes(text);
        d.flush();
    }

    @Test
    public void boardMessagesSplitLongOrIncompleteAreReadInStepAndAClosedLinkDrops() throws Exception {
        try (ServerSocket fake = new ServerSocket(0)) {
            TcpManager.sharedInstance().connectTcp("127.0.0.1", fake.getLocalPort(), 500, board.connectStateChangedCallback);
            try (Socket s = acceptVerified(fake)) {
                java.io.OutputStream out = s.getOutputStream();
                assertTrue(idleUntil(() -> recorder.connects > 0 && MainSocket.isVerify, 5000));
                String channel7 = "<cmd=CHANNEL_INFO><CHANNEL=7>";
                // The four-byte big-endian length arrives as two zero bytes, then, 200 ms later,
                // the last two bytes. The body is 29 bytes, so the final byte alone carries the
                // length and the reader must join a header split across reads.
                out.write(new byte[]{0, 0});
                out.flush();
                Thread.sleep(200);
                out.write(new byte[]{0, (byte) channel7.length()});
                out.write(channel7.getBytes());
                assertTrue("a length header in two pieces", idleUntil(() -> "7".equals(recorder.channel), 5000));

                // A 4002-byte body of plain text; the two messages after it must still parse,
                // which shows the reader consumed exactly that many bytes.
                char[] long4002 = new char[4002];
                Arrays.fill(long4002, 'a');
                send(out, new String(long4002));
                send(out, "<cmd=flight_status>");
                send(out, "<cmd=CHANNEL_INFO><CHANNEL=8>");
                assertTrue("after a long text and a status without data", idleUntil(() -> "8".equals(recorder.channel), 5000));

                // With no callback set, channel, size and status messages and a bitmap on
                // mBmpHandler must all be handled without a listener. The looper is drained before
                // the recorder is restored.
                board.setCameraBoardCallback(null);
                send(out, "<cmd=CHANNEL_INFO><CHANNEL=9>");
                send(out, "<cmd=VIDEO_SIZE_INFO><videosize=2>");
                send(out, "<cmd=flight_status><status=pQkAAAFk>");
                board.mBmpHandler.obtainMessage(0, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)).sendToTarget();
                Thread.sleep(500);
                org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
                board.setCameraBoardCallback(recorder);

                send(out, "<cmd=WATCH_CAMERA_UDP_RESP><ret=1>");
                long end = System.currentTimeMillis() + 3000;
                // Polls hasMessages with plain sleeps, so the ACCESSPSWERRROR message is seen
                // while it is still queued on the board's handler.
                while (!board.getHandler().hasMessages(Constants.ACCESSPSWERRROR) && System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                }
                assertTrue("a wrong password reaches the handler", board.getHandler().hasMessages(Constants.ACCESSPSWERRROR));

                int port = Constants.RECEV_SOCKET_IP_PORT;
                // Setting a value that cannot match lets the wait below pass only once this answer
                // has rewritten the address.
                Constants.RECEV_SOCKET_IP = "none";
                send(out, "<cmd=WATCH_CAMERA_UDP_RESP><ret=0><localip=127.0.0.1>");
                assertTrue("address kept without a port", idleUntil(() -> "127.0.0.1".equals(Constants.RECEV_SOCKET_IP), 5000));
                // The answer carries no port, so the earlier port must be kept unchanged.
                assertEquals(port, Constants.RECEV_SOCKET_IP_PORT);

                int drops = recorder.disconnects;
                // Closing the board side ends the client's reads, which must reach the callback as
                // a disconnect.
                s.close();
                assertTrue("closed by the board", idleUntil(() -> recorder.disconnects > drops, 5000));
            }
        }
    }

    @Test
    public void videoIsJoinedDecodedAndSizedByThe720pChoice() throws Exception {
        connectAndWatch(false);
        // An NV21 frame of 640x360 is 640*360 bytes of luma plus half that of chroma: 230400 +
        // 115200 = 345600.
        assertTrue("360p frames", idleUntil(() -> recorder.nv21 != null && recorder.nv21.length == 640 * 360 * 3 / 2
                && bright(recorder.nv21, 640, 360) > 0, 20000));
        // The board's white square is a quarter of the frame height, so 90 pixels on a side, or
        // 8100 pixels. Allowing for edge blur, the lit count must lie between 4050 and 12150.
        int side = 360 / 4;
        int lit = bright(recorder.nv21, 640, 360);
        assertTrue("the stand-in's white square: " + lit, lit > side * side / 2 && lit < side * side * 3 / 2);
        assertFalse(recorder.is720p);

        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("is720p", true).commit();
        // With the preference now true, set720POrVGA must switch the stream. The wait then looks
        // for 1280*720*3/2 = 1382400-byte frames.
        board.set720POrVGA();
        assertTrue("720p frames", idleUntil(() -> recorder.nv21 != null && recorder.nv21.length == 1280 * 720 * 3 / 2, 30000));
        assertTrue(recorder.is720p);
        // The singleton board is left at the smaller size for the tests that follow.
        board.set720P(0);
    }

    @Test
    public void channelSizeAndFlightStatusComeBackFromTheBoard() throws Exception {
        connectAndWatch(false);
        board.modifyWifiChannel(9);
        board.modifyVideoSize(3);
        assertTrue(idleUntil(() -> "9".equals(recorder.channel) && "3".equals(recorder.size), 5000));
        board.getCurrentWifiChannel();
        // Clearing the field first means the wait only passes on a fresh answer to
        // getCurrentWifiChannel, not on the reply to modifyWifiChannel.
        recorder.channel = null;
        assertTrue(idleUntil(() -> "9".equals(recorder.channel), 5000));
        recorder.status = null;
        assertTrue(idleUntil(() -> recorder.status != null, 3000));
        assertEquals(6, recorder.status.length);
        assertEquals((byte) 0xA5, recorder.status[0]);
        assertEquals(9, recorder.status[1]);
        // The channel is set back so later tests on the shared board do not start on channel 9.
        board.modifyWifiChannel(6);
    }

    @Test
    public void snapshotAndRecordingDecodeBack() throws Exception {
        connectAndWatch(false);
        assertTrue(idleUntil(() -> recorder.nv21 != null && bright(recorder.nv21, 640, 360) > 0, 20000));
        File dir = Files.createTempDirectory("capture").toFile();
        File jpg = new File(dir, "a.jpg"), mp4 = new File(dir, "a.mp4");
        // The width argument is 640, and the written JPEG must read back at that width.
        board.snapshot(jpg.getPath(), 640);
        assertEquals(640, ImageIO.read(jpg).getWidth());

        board.openRecord(mp4.getPath(), 0);
        int start = recorder.frames;
        // Recording runs until more than 15 further frames have been delivered, so the MP4 holds
        // decodable video.
        assertTrue(idleUntil(() -> recorder.frames > start + 15, 20000));
        board.closeRecord();
        FrameGrab grab = FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4));
        assertEquals(640, grab.getNativeFrame().getWidth());
    }

    @Test
    public void flightFrameGoesAsBase64ByUdpToTheBoardsAddress() throws Exception {
        connectAndWatch(false);
        // Sending needs the board's UDP address, which arrives in its WATCH_CAMERA_UDP_RESP
        // answer. The wait holds until the address is loopback and the port has changed from 5202.
        assertTrue(idleUntil(() -> "127.0.0.1".equals(Constants.RECEV_SOCKET_IP) && Constants.RECEV_SOCKET_IP_PORT != 5202, 5000));
        FlyData.init();
        FlyData.rudderData[1] = 200;
        byte[] frame = FlyData.getFlyCtrlData().clone();
        assertTrue(board.sendFlyCtrlData(app, frame));
        assertTrue(idleUntil(() -> UdpSocket.getInstance().ctrlDatagramSocket != null, 3000));
        UdpSocket.getInstance().ctrlDatagramSocket.setSoTimeout(3000);
        DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
        UdpSocket.getInstance().ctrlDatagramSocket.receive(packet);
        // The datagram text is read without its first 8 bytes and its last byte.
        String text = new String(packet.getData(), 8, packet.getLength() - 9);
        // DOTALL lets the pattern cross line breaks. The greedy group captures up to the final
        // '>', so the Base64 payload must be the last tag's value.
        String b64 = text.replaceAll("(?s).*<flightcmd=(.*)>.*", "$1");
        assertTrue(text.startsWith("<xns=XNS_CLIENT><cmd=FLIGHT_CMD>"));
        assertArrayEquals(frame, Base64.decode(b64, Base64.DEFAULT));
    }

    @Test
    public void unansweredHeartbeatsDropTheLink() throws Exception {
        connectAndWatch(false);
        TestSupport.board().setAnswerHeartbeats(false);
        try {
            // Starting the counter high, with the board told not to answer, lets the missed
            // heartbeats reach the drop threshold quickly. The finally block restores answering
            // for later tests.
            CameraBoard.heartCount = 19;
            assertTrue("disconnect callback", idleUntil(() -> recorder.disconnects > 0, 10000));
        } finally {
            TestSupport.board().setAnswerHeartbeats(true);
        }
    }

    /** A joined frame as the board sends it, in one packet per 1024 bytes. */
    private static byte[][] packets(int frameNo, boolean key, int count) throws Exception {
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(joined);
        // count*1024 - 20 bytes of payload plus the 16-byte header below gives count*1024 - 4
        // bytes. For count 2 that is 2044 bytes, split into packets of 1024 and 1020. Bytes 0 to 3
        // form the H.264 start code 00 00 00 01, and byte 4 is the NAL header chosen by key.
        byte[] h264 = new byte[count * 1024 - 20];
        h264[3] = 1;
        h264[4] = (byte) (key ? 0x27 : 0x41);
        // The length field counts the 7 fixed bytes, the 4-byte frame number and the 1-byte size
        // code that follow it: 12 bytes plus the payload.
        d.writeInt(h264.length + 12);
        d.write(new byte[]{3, 0, 0, 0, 0, 0, 1});
        d.writeInt(frameNo);
        d.writeByte(CameraBoardStandIn.CODE_360P);
        d.write(h264);
        byte[] all = joined.toByteArray();
        byte[][] out = new byte[count][];
        for (int i = 0; i < count; i++) {
            int len = Math.min(1024, all.length - i * 1024);
            // Each packet gets a 12-byte head: an int 0, the frame number, then the packet count
            // and this packet's index as shorts.
            ByteBuffer p = ByteBuffer.allocate(12 + len).putInt(0).putInt(frameNo).putShort((short) count).putShort((short) i);
            out[i] = p.put(all, i * 1024, len).array();
        }
        return out;
    }

    @Test
    public void lostPacketDropsFramesUntilTheNextKeyFrame() throws Exception {
        // Video is closed so live packets from the board cannot mix into the queue built here.
        board.closeVideo();
        Thread.sleep(500);
        UdpSocket udp = UdpSocket.getInstance();
        VideoData.clear();
        udp.packageVideo(packets(900001, true, 1)[0]);
        // Frame 900002 gets only the first of its two packets. It never completes, and the non-key
        // 900003 after it must be dropped. Key frame 900004 restarts the queue, and 900005 follows
        // it.
        udp.packageVideo(packets(900002, false, 2)[0]);
        udp.packageVideo(packets(900003, false, 1)[0]);
        for (byte[] p : packets(900004, true, 2)) {
            udp.packageVideo(p);
        }
        udp.packageVideo(packets(900005, false, 1)[0]);
        int[] stamps = new int[VideoData.Videolist.size()];
        for (int i = 0; i < stamps.length; i++) {
            // Reads the int at bytes 2 to 5 of each queued frame, where the assertion expects the
            // frame number.
            stamps[i] = ByteBuffer.wrap(VideoData.Videolist.get(i).getVideoData(), 2, 4).getInt();
        }
        assertEquals("[900001, 900004, 900005]", Arrays.toString(stamps));
    }

    @Test
    public void zalvoNixVideoSurfaceViewDecodesTheQueueAndPosts21() throws Exception {
        connectAndWatch(false);
        CameraBoard.isDisplayVideo = false;
        Thread.sleep(300);
        final int[] decoded = {0};
        com.zalvoNix.VideoSurfaceView view = new com.zalvoNix.VideoSurfaceView(app);
        view.setHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                decoded[0] += msg.what == 21 ? 1 : 0;
            }
        });
        // Two size changes must not start a second decoder. The assert after the wait expects
        // exactly one VideoSurfaceView thread in run().
        view.surfaceChanged(view.getHolder(), 0, 640, 360);
        view.surfaceChanged(view.getHolder(), 0, 360, 640);
        try {
            assertTrue(idleUntil(() -> decoded[0] >= 3, 20000));
            assertEquals("decode threads", 1, running("com.zalvoNix.VideoSurfaceView"));
        } finally {
            CameraBoard.isDisplayVideo = false;
        }
    }

    /** How many threads are inside run() of the given class. */
    private static long running(String className) {
        // A thread counts once if any frame of its current stack is className.run, so nested
        // frames do not count twice.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(className) && f.getMethodName().equals("run"))).count();
    }

    @Test
    public void closingTheVideoSocketFreesItsPortAndReopeningHasOneReceiver() throws Exception {
        UdpSocket udp = UdpSocket.getInstance();
        udp.openUdpSocket();
        udp.closeUdpSocket();
        // Binding 5203 succeeds only if closeUdpSocket released that port; otherwise the
        // constructor throws and the test fails.
        new java.net.DatagramSocket(5203).close();
        udp.openUdpSocket();
        Thread.sleep(300);
        assertEquals(1, running("cn.evnenex.cameraboardlib.net.UdpSocket$UdpThread"));
    }

    @Test
    public void littleEndianReadersReadFromTheGivenOffset() {
        byte[] buf = {9, 9, 9, 9, 1, 2, 3, 4, 5, 6, 7, 8};
        // From offset 4 the bytes are 1, 2, 3, 4, read low byte first: 0x04030201. The eight-byte
        // reader continues through 8 to give 0x0807060504030201.
        assertEquals(0x04030201L, cn.evnenex.cameraboardlib.utils.FormatTransfer.byteToLong_HL(buf, 4));
        assertEquals(0x0807060504030201L, cn.evnenex.cameraboardlib.utils.FormatTransfer.byteToLongLong_HL(buf, 4));
    }
}
