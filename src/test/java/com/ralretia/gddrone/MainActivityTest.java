/*
 * Drives the flight screen as a user would, one feature per test. setUp clears the static control,
 * headless and follow flags and the flight frame, opens MainActivity through the launch screen's
 * start button, and waits for the link text. Tests then click buttons or send touch and sensor
 * events. They check the flight frame in FlyData, read it back from the UDP control socket, or
 * count files written under the temporary volume. Main-looper time is advanced with idleFor
 * wherever the screen uses delayed posts.
 */
package com.ralretia.gddrone;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnenex.cameraboardlib.net.UdpSocket;

import com.ralretia.gddrone.activity.ResourceActivity;
import com.ralretia.gddrone.common.NetWorkStatusService;
import com.ralretia.gddrone.model.FlyData;
import com.ralretia.gddrone.views.Rudder;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.DatagramPacket;
import java.time.Duration;
import java.util.function.Predicate;

/** The main flight screen as the launch screen opens it, against the camera-board stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private File volume;

    @Before
    public void setUp() throws Exception {
        TestSupport.board();
        TestSupport.wifi();
        volume = TestSupport.storage();
        // These statics carry over between tests, so they are cleared before the screen is built,
        // and every test starts with control, headless and follow off.
        MainActivity.isRockerCtrlOn = false;
        TachApplication.isHeadless = false;
        TachApplication.isFollowOn = false;
        FlyData.rudderData[0] = 0;
        FlyData.init();
        StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
        start.findViewById(R.id.iv_start).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        TextView link = (TextView) main.findViewById(R.id.link_text);
        // The link text switching to main_link_up is the sign the board link is ready, and every
        // test relies on it.
        assertTrue("link up", idleUntil(() -> main.getString(R.string.main_link_up).equals(link.getText().toString()), 10000));
    }

    @After
    public void tearDown() {
        // Pausing, stopping and destroying in order runs the screen's cleanup before the next test
        // builds a new one.
        controller.pause().stop().destroy();
        MainActivity.isRockerCtrlOn = false;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private static int flags() {
        // Byte 8 of the flight frame holds the command flags, read unsigned.
        return FlyData.getFlyCtrlData()[8] & 0xff;
    }

    /** The next flight frame the screen sends that matches, read where the NOTES say it lands. */
    private static byte[] sentFrame(Predicate<byte[]> match) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        byte[] buf = new byte[1024];
        while (System.currentTimeMillis() < end) {
            // The control socket exists only once the screen has sent its first frame, so the loop
            // waits for it.
            if (UdpSocket.getInstance().ctrlDatagramSocket == null) {
                Thread.sleep(50);
                continue;
            }
            UdpSocket.getInstance().ctrlDatagramSocket.setSoTimeout(1000);
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            UdpSocket.getInstance().ctrlDatagramSocket.receive(p);
            String text = new String(buf, 8, p.getLength() - 9);
            // Strips the 8-byte head and last byte, takes the flightcmd value and decodes it from
            // Base64. Frames that do not match are skipped until the 5 s limit, and then null is
            // returned.
            byte[] frame = android.util.Base64.decode(text.replaceAll("(?s).*<flightcmd=(.*)>.*", "$1"), 0);
            if (match.test(frame)) {
                return frame;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void linkComesUpAndDecodedVideoArrives() throws Exception {
        TextView info = (TextView) main.findViewById(R.id.info_text);
        assertTrue(idleUntil(() -> main.videoWidth == 640 && main.videoHeight == 360, 20000));
        assertTrue(idleUntil(() -> info.getText().toString().startsWith("CH "), 5000));
    }

    @Test
    public void stickMovedByTouchChangesTheFlightFrameSent() throws Exception {
        click(R.id.btn_ctrl);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rudder).getVisibility());
        // Waiting for a centred frame first, with bytes 4 and 5 at 128, means the later match
        // comes from the touch and not from a stale frame.
        assertNotNull(sentFrame(f -> (f[5] & 0xff) == 128 && (f[4] & 0xff) == 128));
        View rudder = main.findViewById(R.id.rudder);
        int x = Rudder.sRightCenterPosition.x, y = Rudder.sRightCenterPosition.y;
        touch(rudder, MotionEvent.ACTION_DOWN, x, y);
        touch(rudder, MotionEvent.ACTION_MOVE, x + 64, y - 64);
        // The test expects a 64-pixel move right and up to show as 128 + 64 = 192 in both bytes.
        byte[] moved = sentFrame(f -> (f[5] & 0xff) == 192 && (f[4] & 0xff) == 192);
        assertNotNull("roll to the right", moved);
        assertEquals("pitch forward", 192, moved[4] & 0xff);
        click(R.id.btn_ctrl);
        assertEquals(View.GONE, rudder.getVisibility());
    }

    /** One touch event of the fingers with these ids, at these points. */
    private static void fingers(View v, int action, int[] ids, float[][] at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i][0];
            coords[i].y = at[i][1];
        }
        long t = SystemClock.uptimeMillis();
        // Builds the event with metaState and buttonState 0, a precision of 1, and deviceId,
        // edgeFlags, source and flags all 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void aStickFollowsItsOwnFingerAfterTheOtherLiftsAndACancelRecentresIt() {
        click(R.id.btn_ctrl);
        View rudder = main.findViewById(R.id.rudder);
        float[] left = {Rudder.sLeftCenterPosition.x, Rudder.sLeftCenterPosition.y};
        float[] right = {Rudder.sRightCenterPosition.x, Rudder.sRightCenterPosition.y};
        fingers(rudder, MotionEvent.ACTION_DOWN, new int[]{0}, new float[][]{left});
        // Shifting 1 into the pointer-index bits marks index 1 as the finger that just went down.
        fingers(rudder, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                new int[]{0, 1}, new float[][]{left, right});
        // No index bits means index 0, so finger 0, on the left stick, is the one lifting.
        fingers(rudder, MotionEvent.ACTION_POINTER_UP, new int[]{0, 1}, new float[][]{left, right});
        fingers(rudder, MotionEvent.ACTION_MOVE, new int[]{1}, new float[][]{{right[0] + 64, right[1]}});
        // Only finger 1 remains. Its move of 64 to the right must drive the right stick's roll
        // from 128 to 192.
        assertEquals("roll to the right", 192, FlyData.rudderData[1]);

        fingers(rudder, MotionEvent.ACTION_CANCEL, new int[]{1}, new float[][]{{right[0] + 64, right[1]}});
        // The stick recentres after a cancel only once delayed work runs, so 300 ms of looper time
        // is advanced.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("back to the middle", 128, FlyData.rudderData[1]);
        fingers(rudder, MotionEvent.ACTION_DOWN, new int[]{0}, new float[][]{right});
        fingers(rudder, MotionEvent.ACTION_MOVE, new int[]{0}, new float[][]{{right[0] - 64, right[1]}});
        // Finger id 0 now lands on the right stick and takes it: 128 - 64 = 64.
        assertEquals("a new touch takes the stick", 64, FlyData.rudderData[1]);
    }

    @Test
    public void flightCommandsSetTheirBitAndClearIt() {
        int[] held = {R.id.btn_takeoff, R.id.btn_stop, R.id.btn_calibrate};
        // Takeoff, stop and calibrate set bits 3, 4 and 0 in order. Each must clear again, with
        // its button deselected, within 1100 ms of looper time.
        int[] heldBits = {3, 4, 0};
        for (int i = 0; i < held.length; i++) {
            click(held[i]);
            assertEquals(1 << heldBits[i], flags() & (1 << heldBits[i]));
            assertTrue(main.findViewById(held[i]).isSelected());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            assertEquals(0, flags() & (1 << heldBits[i]));
            assertTrue(!main.findViewById(held[i]).isSelected());
        }
        click(R.id.btn_headless);
        assertEquals(1 << 5, flags() & (1 << 5));
        assertTrue(TachApplication.isHeadless);
        click(R.id.btn_headless);
        assertEquals(0, flags() & (1 << 5));
        click(R.id.btn_return);
        // Return sets bit 4, the same bit as stop, but holds it until clicked again.
        assertEquals(1 << 4, flags() & (1 << 4));
        click(R.id.btn_return);
        assertEquals(0, flags() & (1 << 4));
    }

    @Test
    public void speedCyclesTheSpeedBitsAndAltitudeHoldSwitchesTheModeByte() {
        // Three clicks step the two speed bits through 0x40 and 0x80, then back to 0.
        int[] expected = {1 << 6, 1 << 7, 0};
        for (int bits : expected) {
            click(R.id.btn_speed);
            assertEquals(bits, flags() & 0xc0);
        }
        boolean hold = main.findViewById(R.id.btn_altitude).isSelected();
        click(R.id.btn_altitude);
        // By now the speed bits are back to 0 and no other flag is set, so the whole byte is
        // compared. It becomes 4 then 0 if altitude hold started selected, and 0 then 4 if not.
        assertEquals(hold ? 4 : 0, flags());
        click(R.id.btn_altitude);
        assertEquals(hold ? 0 : 4, flags());
    }

    @Test
    public void gravityControlTiltsTheRightStickAndStopsItsTouch() {
        SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        click(R.id.btn_ctrl);
        click(R.id.btn_gsensor);
        assertTrue(TachApplication.getInstance().isGSensorOn);
        // A y reading of half of gravity is a tilt of 30 degrees, since sin 30° = 0.5. That is
        // expected to put the right stick's roll at 192 and leave byte 2 at 128.
        float g = SensorManager.GRAVITY_EARTH * 0.5f;
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0, g, 0}).setTimestamp(1).build());
        assertEquals("30 degrees right", 192, FlyData.rudderData[1]);
        assertEquals(128, FlyData.rudderData[2]);
        View rudder = main.findViewById(R.id.rudder);
        int x = Rudder.sRightCenterPosition.x, y = Rudder.sRightCenterPosition.y;
        touch(rudder, MotionEvent.ACTION_DOWN, x, y);
        touch(rudder, MotionEvent.ACTION_MOVE, x - 60, y + 60);
        // With gravity control on, touches on the right stick must not move it.
        assertEquals("touch does not move it", 192, FlyData.rudderData[1]);
        click(R.id.btn_gsensor);
        // The flag is static on the application, so it is cleared for the tests that follow.
        TachApplication.getInstance().isGSensorOn = false;
    }

    private File[] media(String kind) {
        File[] files = new File(volume, "GDDrone/" + kind).listFiles();
        // listFiles returns null for a missing folder; an empty array lets callers take the length
        // directly.
        return files == null ? new File[0] : files;
    }

    @Test
    public void photosLandAsJpegWithMultiAndDelay() throws Exception {
        assertTrue(idleUntil(() -> main.videoWidth == 640, 20000));
        // The extra second and a half lets a decoded frame be ready before the photo is taken.
        Thread.sleep(1500);
        click(R.id.btn_photo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, media("Image").length);
        assertEquals(640, javax.imageio.ImageIO.read(media("Image")[0]).getWidth());

        TachApplication app = TachApplication.getInstance();
        app.setMutilPhoto(true);
        app.setDelay(true);
        click(R.id.btn_photo);
        // With delay and multi-photo on, nothing may appear within 2.9 s. After a further 1.2 s,
        // three more files bring the count from 1 to 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals("nothing before 3 s", 1, media("Image").length);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(4, media("Image").length);
        app.setMutilPhoto(false);
        app.setDelay(false);
    }

    @Test
    public void recordingLandsAsMp4() throws Exception {
        assertTrue(idleUntil(() -> main.videoWidth == 640, 20000));
        click(R.id.btn_record);
        assertEquals(View.VISIBLE, main.findViewById(R.id.record_mark).getVisibility());
        Thread.sleep(2500);
        // Real time lets frames reach the recorder, and looper time drives the on-screen timer to
        // two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("00 : 02", ((TextView) main.findViewById(R.id.record_time)).getText().toString());
        click(R.id.btn_record);
        File[] videos = media("Video");
        assertEquals(1, videos.length);
        assertEquals(640, FrameGrab.createFrameGrab(NIOUtils.readableChannel(videos[0])).getNativeFrame().getWidth());
    }

    @Test
    public void wifiLevelIconFollowsTheSignal() throws Exception {
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(NetWorkStatusService.class.getName(), service.getComponent().getClassName());
        ImageView icon = (ImageView) main.findViewById(R.id.wifi_level);
        // The signal level maps to the drawable level at percent times 10000: 100% gives 10000 and
        // 25% gives 2500.
        org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(1f);
        org.robolectric.android.controller.ServiceController<NetWorkStatusService> watcher =
                Robolectric.buildService(NetWorkStatusService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, icon.getDrawable().getLevel());
        org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(0.25f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2500, icon.getDrawable().getLevel());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.DISCONNECTED));
        // A connectivity broadcast reporting Wi-Fi disconnected must switch the link text to
        // main_link_lost.
        main.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView link = (TextView) main.findViewById(R.id.link_text);
        assertEquals(main.getString(R.string.main_link_lost), link.getText().toString());

        watcher.destroy();
        org.robolectric.shadows.ShadowWifiManager.setSignalLevelInPercent(1f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Once the service is destroyed, a change in signal must leave the icon at its last level,
        // 2500.
        assertEquals("no polling after the service ends", 2500, icon.getDrawable().getLevel());
    }

    @Test
    public void galleryCaptureSettingsAndVrOpen() {
        int[] buttons = {R.id.btn_gallery, R.id.btn_camera_set, R.id.btn_vr};
        // The buttons and the screens they open are paired by index.
        Class<?>[] screens = {ResourceActivity.class, SetCameraActivity.class, VRActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void followFindsTheShapeDrawsItAndYawsTowardIt() throws Exception {
        click(R.id.btn_ctrl);
        click(R.id.btn_follow);
        assertTrue(TachApplication.isFollowOn);
        ImageView box = (ImageView) main.findViewById(R.id.follow_box);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue("box drawn", idleUntil(() -> box.getDrawable() != null, 20000));
        // The stand-in's square moves from the left eighth to the right; the yaw byte follows it.
        assertTrue("yaw left", idleUntil(() -> FlyData.rudderData[4] < 128, 10000));
        assertTrue("yaw right", idleUntil(() -> FlyData.rudderData[4] > 128, 10000));
        click(R.id.btn_follow);
        Thread.sleep(300);
        // Turning follow off must return yaw to the centre value 128 and hide the box.
        assertEquals(128, FlyData.rudderData[4]);
        assertEquals(View.GONE, box.getVisibility());
    }
}
