/*
 * Walks one user session through the real screens and prints each screen as text rather than
 * asserting. The session opens the launch screen, taps start, and builds MainActivity from the
 * intent that tap produced. It then waits for decoded video, turns stick control on and drags the
 * left stick, reports the last control datagram and flight frame, and takes a photo, listing what
 * was saved. TestSupport supplies the board, Wi-Fi and a storage volume before the first screen is
 * created.
 */
package com.ralretia.gddrone;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evnenex.cameraboardlib.net.UdpSocket;

import com.ralretia.gddrone.model.FlyData;
import com.ralretia.gddrone.views.Rudder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramPacket;

/**
 * The app's start in its host: Robolectric creates TachApplication and the launch screen, and this
 * drives them as a user would against the camera-board stand-in, printing what the screen shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class AppStart {

    private static void show(String title, Activity activity) {
        StringBuilder sb = new StringBuilder();
        describe(activity.getWindow().getDecorView(), sb);
        System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ") ==\n" + sb);
    }

    /**
     * Depth-first over the view tree; an invisible view hides its whole subtree. Text views print
     * their text, marked when selected. Other leaf views print their resource id name only if they
     * have one.
     */
    private static void describe(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append("  [").append(((TextView) v).getText()).append(v.isSelected() ? " *on*" : "").append("]\n");
        } else if (v.getId() != View.NO_ID && !(v instanceof ViewGroup)) {
            sb.append("  <").append(v.getResources().getResourceEntryName(v.getId())).append(">\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void start() throws Exception {
        TestSupport.board();
        TestSupport.wifi();
        File volume = TestSupport.storage();
        StartUpActivity launch = Robolectric.setupActivity(StartUpActivity.class);
        show("launch screen", launch);

        launch.findViewById(R.id.iv_start).performClick();
        Intent intent = shadowOf(launch).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Video size is known only after the first frame decodes, so the wait allows up to 20 s.
        idleUntil(() -> main.videoWidth > 0, 20000);
        Thread.sleep(1500);
        // The condition is never met, so this call runs its full 500 ms, giving posted UI work
        // time to run before the screen is printed.
        idleUntil(() -> false, 500);
        show("flight screen, video " + main.videoWidth + "x" + main.videoHeight, main);

        main.findViewById(R.id.btn_ctrl).performClick();
        View rudder = main.findViewById(R.id.rudder);
        long t = SystemClock.uptimeMillis();
        int x = Rudder.sLeftCenterPosition.x, y = Rudder.sLeftCenterPosition.y;
        // Down at the left stick's centre and then a move 40 right and 80 up, which should change
        // the left stick's bytes in the frames sent.
        rudder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rudder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x + 40, y - 80, 0));
        Thread.sleep(200);
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        UdpSocket.getInstance().ctrlDatagramSocket.setSoTimeout(1000);
        String sent = "";
        // Reads datagrams for 300 ms and keeps only the last, so the printed text reflects the
        // moved stick, not frames queued before the move.
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) {
            UdpSocket.getInstance().ctrlDatagramSocket.receive(p);
            // The text is read without its 8-byte head and last byte, then trimmed.
            sent = new String(p.getData(), 8, p.getLength() - 9).trim();
        }
        System.out.println("== control on, left stick moved: sent " + sent
                + "\n   flight frame " + FlyData.byteToHex(FlyData.getFlyCtrlData()));

        main.findViewById(R.id.btn_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Photos are expected under GDDrone/Image on the storage volume. listFiles returns null
        // when the folder does not exist, which prints as none.
        File[] photos = new File(volume, "GDDrone/Image").listFiles();
        System.out.println("== photo taken: " + (photos == null || photos.length == 0 ? "none" : photos[0] + " (" + photos[0].length() + " bytes)"));
        show("flight screen", main);
    }
}
