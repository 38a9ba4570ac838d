/*
 * Robolectric tests of app start and the launch screen. At start the application creates a GDDrone
 * folder under the public DCIM directory and keeps its path. It also installs DCrashHandler as the
 * default uncaught-exception handler and reads the full-screen and altitude flags from
 * SharedPreferencesUtil, so a later start sees values saved earlier. The launch screen's three
 * buttons open help, settings and the main screen. Back pressed twice within two seconds ends the
 * app and finishes the other open activities too.
 */
package com.ralretia.gddrone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ralretia.gddrone.activity.HelpActivity;
import com.ralretia.gddrone.common.utils.SharedPreferencesUtil;
import com.ralretia.gddrone.setting.SettingActivity;
import com.ralretia.gddrone.util.DCrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void appStartMakesMediaFolderLoadsFlagsAndInstallsCrashHandler() throws Exception {
        File media = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "GDDrone");
        assertEquals(media.getPath(), TachApplication.mediaDirPath);
        assertTrue(media.isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof DCrashHandler);
        // With nothing saved yet, full screen starts off.
        assertTrue(!TachApplication.getInstance().isFullScreen());

        // Both flags are saved first. A second TachApplication is then attached to the same base
        // context and run through onCreate, so it can only get the flags from stored preferences.
        SharedPreferencesUtil.setFullScreen(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesUtil.setAltitudeHeightMode(RuntimeEnvironment.getApplication(), true);
        TachApplication next = TestSupport.startNewApplication();
        assertTrue(next.isFullScreen());
        assertTrue(next.isAltitudeHeightMode());
    }

    @Test
    public void launchButtonsOpenHelpSettingsAndMainScreen() {
        StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
        // The two arrays are parallel, so button i must start screens[i]. getNextStartedActivity
        // removes each started intent, so the next pass sees only the next click's intent.
        int[] buttons = {R.id.iv_help, R.id.iv_setting, R.id.iv_start};
        Class<?>[] screens = {HelpActivity.class, SettingActivity.class, MainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            start.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void secondBackWithinTwoSecondsExitsEveryActivity() {
        StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
        // A second activity is opened so the exit can be shown to finish activities other than the
        // one that got Back.
        SetCameraActivity other = Robolectric.setupActivity(SetCameraActivity.class);

        // A first Back only warns, with the finish_app toast.
        start.onBackPressed();
        assertEquals(start.getString(R.string.finish_app), ShadowToast.getTextOfLatestToast());
        // Idling 2100 ms moves past the two-second window. The toast count is reset so only toasts
        // after this point are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        ShadowToast.reset();
        start.onBackPressed();
        assertEquals("a Back after 2 s only warns again", 1, ShadowToast.shownToastCount());

        // This Back comes right after the last one, inside the window, so it calls System.exit.
        // exitBlocked stops that exit and reports it, and both activities must then be finishing.
        assertTrue(TestSupport.exitBlocked(new Runnable() {
            public void run() {
                start.onBackPressed();
            }
        }));
        assertTrue(start.isFinishing());
        assertTrue(other.isFinishing());
    }
}
