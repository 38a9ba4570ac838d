/*
 * Drives the path a user takes to the VR view, on a landscape 960x540dp screen. Wi-Fi and the
 * camera board from TestSupport are set up, 720p is stored in the "data" preferences, and the main
 * screen is started from the launch screen. The test waits for 1280-wide video, turns on follow,
 * then opens VR. It checks the frame drawn, the crop buffer, the follow box, the quit button's
 * toggling, and that closing VR hands the CameraBoard callback back to the main screen. Shared
 * settings are reset at the end, because the board object lasts for the whole run.
 */
package com.ralretia.gddrone;

import static com.ralretia.gddrone.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;

import cn.evnenex.cameraboardlib.CameraBoard;

import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The VR view as a user reaches it: main screen, 720p chosen, VR button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land")
public class VRActivityTest {

    @Test
    public void vrRendersCropsTogglesQuitAndHandsTheVideoBack() throws Exception {
        TestSupport.board();
        TestSupport.wifi();
        // The stored is720p flag makes the main screen ask for 1280x720. The test waits up to 30 s
        // for videoWidth to reach 1280.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putBoolean("is720p", true).commit();
        StartUpActivity start = Robolectric.setupActivity(StartUpActivity.class);
        start.findViewById(R.id.iv_start).performClick();
        ActivityController<MainActivity> mainController =
                Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        MainActivity main = mainController.get();
        assertTrue(idleUntil(() -> main.videoWidth == 1280, 30000));

        // Follow is switched on before VR opens, so a follow box can be drawn over the VR view.
        main.findViewById(R.id.btn_follow).performClick();
        main.findViewById(R.id.btn_vr).performClick();
        // The main screen is paused before VR is set up, as Android would order the switch. Its
        // later resume is checked for getting the callback back.
        mainController.pause();
        ActivityController<VRActivity> vrController =
                Robolectric.buildActivity(VRActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VRActivity vr = vrController.get();
        assertTrue(TachApplication.getInstance().isVRMode());
        CameraGLSurfaceView surface = (CameraGLSurfaceView) vr.findViewById(R.id.surfaceview);
        assertTrue("rendered from a key frame on", idleUntil(() -> surface.getLastFrame() != null, 20000));
        CameraFrameData frame = surface.getLastFrame();
        // An NV21 frame holds a full Y plane plus interleaved VU at half size: 1280*720*3/2 =
        // 1,382,400 bytes. The crop buffer works the same way for 400x320: 192,000 bytes.
        assertEquals(1280 * 720 * 3 / 2, frame.getData().length);
        assertEquals(400 * 320 * 3 / 2, vr.nv21Buffer.length);
        // The follow box is expected as exactly one rect passed to the GL renderer.
        assertTrue("follow box drawn over VR", idleUntil(() -> surface.getGLES2Render().lastRects != null
                && surface.getGLES2Render().lastRects.length == 1, 5000));
        TachApplication.isFollowOn = false;
        Thread.sleep(300);
        // The raw frame is cloned so it can't change while it is compared. The crop is 400x320 at
        // x=440, y=200, centred in 1280x720, since (1280-400)/2 = 440 and (720-320)/2 = 200.
        byte[] raw = vr.rawNv21Buffer.clone(), crop = vr.cutYuv(raw, 440, 200, 400, 320, 1280, 720);
        // The crop's first Y byte comes from row 200, column 440 of the source: index 256,440.
        assertEquals(raw[200 * 1280 + 440], crop[0]);
        // Chroma has half the rows. The source VU plane starts at 921,600, and crop row 0 maps to
        // source chroma row 100, column 440. The crop's VU plane starts after its own Y plane, at
        // 128,000.
        assertEquals(raw[1280 * 720 + 100 * 1280 + 440], crop[400 * 320]);

        View quit = vr.findViewById(R.id.button_quitvr);
        // The quit button starts hidden, and each tap on the surface toggles it. The third tap
        // shows it again so the click on quit reaches a visible button.
        assertEquals(View.INVISIBLE, quit.getVisibility());
        surface.performClick();
        assertEquals(View.VISIBLE, quit.getVisibility());
        surface.performClick();
        assertEquals(View.INVISIBLE, quit.getVisibility());
        surface.performClick();
        quit.performClick();
        assertTrue(vr.isFinishing());
        vrController.pause();
        // Pausing VR clears VR mode.
        assertFalse(TachApplication.getInstance().isVRMode());
        // Resuming the main screen must make it the shared CameraBoard's callback again.
        mainController.resume();
        assertSame(main, CameraBoard.shareInstance().mCameraBoardCallback);
        // The stored flag and the board both go back to non-720p, because the board object lasts
        // for the whole run.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit().putBoolean("is720p", false).commit();
        CameraBoard.shareInstance().set720P(0);
        mainController.pause().stop().destroy();
    }
}
