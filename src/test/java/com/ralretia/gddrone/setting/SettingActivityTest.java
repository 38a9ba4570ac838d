/*
 * Opens the settings screen under Robolectric the way the launch screen does, then checks that
 * each switch changes what other parts of the app later read: the stick sides of a new Rudder, the
 * flags a fresh application loads, the 720p flag the camera board receives, and whether a log file
 * gets written. setUp clicks the settings icon on a started StartUpActivity and builds
 * SettingActivity from the Intent that click started, so every test starts from that path.
 */
package com.ralretia.gddrone.setting;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.widget.Switch;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.net.MainSocket;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.StartUpActivity;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.TestSupport;
import com.ralretia.gddrone.common.utils.LogToFile;
import com.ralretia.gddrone.views.Rudder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** The settings screen as the launch screen opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class SettingActivityTest {
    private SettingActivity settings;

    @Before
    public void setUp() {
        StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
        start.findViewById(R.id.iv_setting).performClick();
        // getNextStartedActivity returns the Intent the click fired, so the screen is built with
        // whatever extras the launch screen put in it.
        settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * performClick flips the switch and runs its listeners, as a user tap would.
     */
    private void toggle(int id) {
        ((Switch) settings.findViewById(id)).performClick();
    }

    @Test
    public void handModeSwapsTheSticksOfANewRudder() {
        // The stick centres are static fields read after construction, so a second Rudder has to
        // be built after the toggle before the swapped sides can show.
        new Rudder(settings, null);
        assertTrue(Rudder.sLeftCenterPosition.x < Rudder.sRightCenterPosition.x);
        toggle(R.id.switch_hand);
        assertTrue(TachApplication.getInstance().isRight());
        new Rudder(settings, null);
        assertTrue(Rudder.sLeftCenterPosition.x > Rudder.sRightCenterPosition.x);
    }

    @Test
    public void storedFullScreenAndAltitudeHoldAreWhatTheNextStartLoads() throws Exception {
        toggle(R.id.switch_full_screen);
        toggle(R.id.switch_altitude);
        // Stored values are only checked through a fresh application, so passing shows the
        // switches were persisted, not just held in memory.
        TachApplication next = TestSupport.startNewApplication();
        assertTrue(next.isFullScreen());
        assertTrue(next.isAltitudeHeightMode());
        toggle(R.id.switch_full_screen);
        assertTrue(!TestSupport.startNewApplication().isFullScreen());
    }

    @Test
    public void the720pChoiceIsWhatSet720POrVgaSendsToTheBoard() throws Exception {
        standin.CameraBoardStandIn stand = TestSupport.board();
        TestSupport.wifi();
        CameraBoard board = CameraBoard.shareInstance();
        board.setContext(RuntimeEnvironment.getApplication());
        board.setCameraBoardCallback(new TestSupport.Recorder());
        // CameraBoard is a shared instance, so a link left open by an earlier test is closed first
        // and connect always starts from scratch.
        if (board.isConnected()) {
            board.disconnect();
        }
        board.connect(RuntimeEnvironment.getApplication());
        assertTrue(idleUntil(() -> MainSocket.isVerify && board.isConnected(), 10000));
        toggle(R.id.switch_720p);
        board.set720POrVGA();
        assertTrue("is720p=1", idleUntil(() -> stand.getState()[2] == 1, 5000));
        toggle(R.id.switch_720p);
        board.set720POrVGA();
        assertTrue("is720p=0", idleUntil(() -> stand.getState()[2] == 0, 5000));
    }

    @Test
    public void testLogOnMakesTheNextStartWriteTheAppsLog() throws Exception {
        toggle(R.id.switch_test_log);
        TachApplication next = TestSupport.startNewApplication();
        Context app = RuntimeEnvironment.getApplication();
        // The folder is the package-named directory on external storage when it is mounted,
        // otherwise under the app's files directory.
        File folder = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), app.getPackageName())
                : new File(app.getFilesDir(), app.getPackageName());
        try {
            assertTrue(idleUntil(() -> {
                // Exactly one matching log must exist; a read that throws counts as not ready yet,
                // and polling continues.
                File[] logs = folder.listFiles((d, n) -> n.startsWith("mr100-") && n.endsWith(".log"));
                try {
                    return logs != null && logs.length == 1
                            && new String(Files.readAllBytes(logs[0].toPath())).contains("log to file started");
                } catch (Exception e) {
                    return false;
                }
            }, 10000));
        } finally {
            // Terminating in finally stops the logger even when the wait fails, and the final
            // assertion checks that it did stop.
            next.onTerminate();
        }
        assertTrue(!LogToFile.getInstance().isRunning());
    }
}
