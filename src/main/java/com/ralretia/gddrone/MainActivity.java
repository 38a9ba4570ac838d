/*
 * Wires the flight screen to the camera board: onCreate sizes the video view, registers this
 * activity as the board's callback and connects, and tcpConnectSuccess then starts video, decoding
 * and the channel and size queries. Flight commands are written into FlyData, whose current frame
 * a 50 ms timer sends while stick control is on. One-shot commands such as takeoff are set at once
 * and cleared by the handler a second later. Decoded NV21 frames arrive in nv21VideoData and,
 * while follow is on, feed the tracker and two PIDs that write the yaw and pitch channels into
 * FlyData. Wi-Fi changes reach the screen through netHandler.
 */
package com.ralretia.gddrone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.callback.CameraBoardCallback;

import com.example.bodytracker.tkapi;
import com.ralretia.gddrone.activity.ResourceActivity;
import com.ralretia.gddrone.bodySDK.YMUtil;
import com.ralretia.gddrone.common.GravitySensor;
import com.ralretia.gddrone.common.MsgConstans;
import com.ralretia.gddrone.common.NetWorkStatusService;
import com.ralretia.gddrone.common.utils.AnimUtil;
import com.ralretia.gddrone.common.utils.MediaUtil;
import com.ralretia.gddrone.common.utils.Pid;
import com.ralretia.gddrone.common.utils.TimeUtil;
import com.ralretia.gddrone.common.utils.ViewUtil;
import com.ralretia.gddrone.common.utils.WakeLockUtil;
import com.ralretia.gddrone.listeners.GravitySensorListenerImp;
import com.ralretia.gddrone.listeners.RudderListenerImp;
import com.ralretia.gddrone.model.FlyData;
import com.ralretia.gddrone.views.Rudder;
import com.ralretia.gddrone.views.VideoSurfaceView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main flight screen: live video from the camera board, the two sticks, flight commands, capture,
 * and the way to gallery, capture settings and VR.
 */
public class MainActivity extends Activity implements View.OnClickListener, CameraBoardCallback {

    private static final String TAG = "MainActivity";
    /**
     * Send period of the flight frame: 50 ms gives twenty frames a second.
     */
    private static final int SEND_PERIOD_MS = 50;
    /**
     * How long a one-shot command such as takeoff stays set before holdCommand clears it.
     */
    private static final int COMMAND_HOLD_MS = 1000;
    /**
     * Photo timing: with both delay and multi mode on, the three shots fire at 3000, 3500 and 4000
     * ms.
     */
    private static final int PHOTO_DELAY_MS = 3000;
    private static final int PHOTO_INTERVAL_MS = 500;

    /**
     * Static so the choice outlives a recreated activity in the same process; initViews reads it
     * to restore the button and the rudder.
     */
    public static boolean isRockerCtrlOn = false;

    private TachApplication tachApp;
    private CameraBoard cameraBoard;
    private final FlyData flyData = new FlyData();
    private final Handler handler = new Handler();
    private Timer sendTimer;
    private GravitySensor gravitySensor;

    private VideoSurfaceView videoView;
    private Rudder rudder;
    private ImageView followBox, recordMark, wifiLevel;
    private TextView linkText, infoText, flightText, recordTime;
    private Button speedButton;

    private boolean isTurnback, isRecording, isFlipped;
    private int recordSeconds;
    /**
     * Size of the last decoded frame, set in nv21VideoData and zero until the first frame arrives;
     * snapshot is given the width.
     */
    int videoWidth, videoHeight;
    private String channel = "-", videoSize = "-";

    /**
     * One tracker shared by every instance, built on first use inside the synchronized trackBox.
     */
    private static tkapi tracker;
    private final Pid yawPid = new Pid(), pitchPid = new Pid();
    /**
     * Box height from the first tracked frame after follow starts; zero means not yet captured,
     * and once captured it becomes the pitch PID's desired value.
     */
    private int followStartHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        initViews();

        // Copies the saved altitude choice into flyData before onResume can start the send timer.
        applyAltitudeMode();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (!tachApp.isFullScreen()) {
            // Fits a 16:9 box: on a 2340x1080 screen, 1080*16/9 = 1920, so the box is 1920x1080
            // and starts (2340-1920)/2 = 210 px from the left.
            int boxWidth = Math.min(dm.widthPixels, dm.heightPixels * 16 / 9);
            ViewUtil.setViewSizeAndPosition(videoView, (dm.widthPixels - boxWidth) / 2, 0,
                    boxWidth, boxWidth * 9 / 16);
        }
        // The listener gets the screen size. The sensor only starts in onResume or from the
        // G-sensor button.
        gravitySensor = new GravitySensor(this, new GravitySensorListenerImp(dm.widthPixels, dm.heightPixels));

        cameraBoard = CameraBoard.shareInstance();
        cameraBoard.setContext(getApplicationContext());
        cameraBoard.setMediaDirPath(TachApplication.mediaDirPath);
        // The callback is set before connect so that tcpConnectSuccess and the frame callbacks
        // reach this activity.
        cameraBoard.setCameraBoardCallback(this);
        cameraBoard.setSurfaceView(videoView);
        cameraBoard.connect(this);

        // netHandler, defined below, receives the Wi-Fi level and link messages.
        NetWorkStatusService.setNetWorkChangeHandler(netHandler);
        startService(new Intent(this, NetWorkStatusService.class));
    }

    private void initViews() {
        videoView = (VideoSurfaceView) findViewById(R.id.video_view);
        rudder = (Rudder) findViewById(R.id.rudder);
        rudder.setRudderListener(new RudderListenerImp());
        followBox = (ImageView) findViewById(R.id.follow_box);
        recordMark = (ImageView) findViewById(R.id.record_mark);
        wifiLevel = (ImageView) findViewById(R.id.wifi_level);
        linkText = (TextView) findViewById(R.id.link_text);
        infoText = (TextView) findViewById(R.id.info_text);
        flightText = (TextView) findViewById(R.id.flight_text);
        recordTime = (TextView) findViewById(R.id.record_time);
        speedButton = (Button) findViewById(R.id.btn_speed);
        // Every button that onClick handles is registered here. An id missing from this list never
        // reaches onClick.
        int[] buttons = {R.id.btn_back, R.id.btn_ctrl, R.id.btn_takeoff, R.id.btn_stop, R.id.btn_calibrate,
                R.id.btn_headless, R.id.btn_return, R.id.btn_speed, R.id.btn_altitude, R.id.btn_gsensor,
                R.id.btn_follow, R.id.btn_flip, R.id.btn_photo, R.id.btn_record, R.id.btn_gallery,
                R.id.btn_camera_set, R.id.btn_vr};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        // Button states are restored from the static and application flags, so a recreated screen
        // matches what is being sent.
        findViewById(R.id.btn_ctrl).setSelected(isRockerCtrlOn);
        rudder.setVisibility(isRockerCtrlOn ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_headless).setSelected(TachApplication.isHeadless);
        findViewById(R.id.btn_altitude).setSelected(tachApp.isAltitudeHeightMode());
        findViewById(R.id.btn_gsensor).setSelected(tachApp.isGSensorOn);
        // speed_level runs from 0 to 2 and is shown as 1 to 3.
        speedButton.setText(getString(R.string.main_speed, tachApp.speed_level + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the video back from VRActivity when this screen comes to the front again.
        cameraBoard.setCameraBoardCallback(this);
        WakeLockUtil.acquire(getApplicationContext());
        // The send timer and the sensor run only while the screen is in front; onPause stops both.
        if (isRockerCtrlOn) {
            startSending();
        }
        if (tachApp.isGSensorOn) {
            gravitySensor.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WakeLockUtil.release();
        stopSending();
        gravitySensor.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording that is still open is closed through toggleRecord, so the file is finished
        // and media-scanned.
        if (isRecording) {
            toggleRecord();
        }
        // Drops pending command clears, photo shots and the record tick so that none of them run
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_ctrl:
                isRockerCtrlOn = !isRockerCtrlOn;
                v.setSelected(isRockerCtrlOn);
                rudder.setVisibility(isRockerCtrlOn ? View.VISIBLE : View.GONE);
                if (isRockerCtrlOn) {
                    // FlyData.init is called before the timer sends its first frame.
                    FlyData.init();
                    startSending();
                } else {
                    stopSending();
                }
                break;
            case R.id.btn_takeoff:
                // Takeoff, stop and calibrate are pulses: the flag is set now, and holdCommand
                // clears it and deselects the button after COMMAND_HOLD_MS.
                FlyData.setLandingOrTakeoff();
                holdCommand(v, new Runnable() {
                    public void run() {
                        FlyData.clearLandingOrTakeoff();
                    }
                });
                break;
            case R.id.btn_stop:
                flyData.setFlyScram();
                holdCommand(v, new Runnable() {
                    public void run() {
                        flyData.clearFlyScram();
                    }
                });
                break;
            case R.id.btn_calibrate:
                FlyData.calibration();
                holdCommand(v, new Runnable() {
                    public void run() {
                        FlyData.clearCalibration();
                    }
                });
                break;
            case R.id.btn_headless:
                TachApplication.isHeadless = !TachApplication.isHeadless;
                if (TachApplication.isHeadless) {
                    FlyData.setHeadless();
                } else {
                    FlyData.clearHeadless();
                }
                v.setSelected(TachApplication.isHeadless);
                break;
            case R.id.btn_return:
                isTurnback = !isTurnback;
                if (isTurnback) {
                    FlyData.setTurnback();
                } else {
                    FlyData.clearTurnback();
                }
                v.setSelected(isTurnback);
                break;
            case R.id.btn_speed:
                // Cycles 0, 1, 2, 0. For example, level 2 becomes (2+1)%3 = 0 and selects low
                // speed.
                tachApp.speed_level = (tachApp.speed_level + 1) % 3;
                if (tachApp.speed_level == 0) {
                    FlyData.setSpeedLow();
                } else if (tachApp.speed_level == 1) {
                    FlyData.setSpeedMiddle();
                } else {
                    FlyData.setSpeedHigh();
                }
                speedButton.setText(getString(R.string.main_speed, tachApp.speed_level + 1));
                break;
            case R.id.btn_altitude:
                // The mode is changed in TachApplication first; applyAltitudeMode then copies it
                // into flyData, and the button shows the new value.
                tachApp.setAltitudeHeightMode();
                applyAltitudeMode();
                v.setSelected(tachApp.isAltitudeHeightMode());
                break;
            case R.id.btn_gsensor:
                tachApp.isGSensorOn = !tachApp.isGSensorOn;
                if (tachApp.isGSensorOn) {
                    gravitySensor.start();
                } else {
                    // Turning the sensor off centers channels 1 and 2 and the on-screen stick, so
                    // the last tilt is not kept in the frame.
                    gravitySensor.stop();
                    FlyData.rudderData[1] = FlyData.MIDDLE;
                    FlyData.rudderData[2] = FlyData.MIDDLE;
                    rudder.resetToHorizonal();
                }
                v.setSelected(tachApp.isGSensorOn);
                break;
            case R.id.btn_follow:
                TachApplication.isFollowOn = !TachApplication.isFollowOn;
                if (TachApplication.isFollowOn) {
                    startFollow();
                } else {
                    // Stopping follow centers channels 2 and 4, the two channels that follow
                    // writes.
                    followBox.setVisibility(View.GONE);
                    FlyData.rudderData[2] = FlyData.MIDDLE;
                    FlyData.rudderData[4] = FlyData.MIDDLE;
                }
                v.setSelected(TachApplication.isFollowOn);
                break;
            case R.id.btn_flip:
                isFlipped = !isFlipped;
                // The board is given 1 for flipped and 0 for normal.
                cameraBoard.setVideoReverval(isFlipped ? 1 : 0);
                v.setSelected(isFlipped);
                break;
            case R.id.btn_photo:
                takePhotos();
                break;
            case R.id.btn_record:
                toggleRecord();
                break;
            case R.id.btn_gallery:
                startActivity(new Intent(this, ResourceActivity.class));
                break;
            case R.id.btn_camera_set:
                startActivity(new Intent(this, SetCameraActivity.class));
                break;
            case R.id.btn_vr:
                startActivity(new Intent(this, VRActivity.class));
                break;
            default:
                break;
        }
    }

    /** Puts TachApplication's altitude mode into the flight frame's mode byte. */
    private void applyAltitudeMode() {
        if (tachApp.isAltitudeHeightMode()) {
            flyData.setFixedHeightMode();
        } else {
            flyData.cancelFixedHeightMode();
        }
    }

    /** Shows the command as on, and clears it after a second. */
    private void holdCommand(final View button, final Runnable clear) {
        button.setSelected(true);
        handler.postDelayed(new Runnable() {
            public void run() {
                clear.run();
                button.setSelected(false);
            }
        }, COMMAND_HOLD_MS);
    }

    private void startSending() {
        // Only one timer runs at a time; a second call while sending does nothing.
        if (sendTimer != null) {
            return;
        }
        sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not the UI thread, and reads FlyData's current
                // frame each period.
                cameraBoard.sendFlyCtrlData(getApplicationContext(), FlyData.getFlyCtrlData());
            }
        }, 0, SEND_PERIOD_MS);
    }

    private void stopSending() {
        if (sendTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and
            // startSending makes a new one.
            sendTimer.cancel();
            sendTimer = null;
        }
    }

    /** One photo, or three in a row in multi mode; the delay choice waits three seconds first. */
    private void takePhotos() {
        int count = tachApp.isMutilPhoto() ? 3 : 1;
        int delay = tachApp.isDelay() ? PHOTO_DELAY_MS : 0;
        // Shot i is posted at delay + i*500 ms; onDestroy removes any shots still pending.
        for (int i = 0; i < count; i++) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // The path is worked out when the shot fires, and a null path skips that shot.
                    String path = MediaUtil.getCurrentPath(true, MainActivity.this);
                    if (path != null) {
                        cameraBoard.snapshot(path, videoWidth);
                        MediaUtil.mediaScanner(path, MainActivity.this);
                    }
                }
            }, delay + i * PHOTO_INTERVAL_MS);
        }
    }

    /**
     * Shows the incremented second count and re-posts itself every second; toggleRecord starts it
     * and removes it.
     */
    private final Runnable recordTick = new Runnable() {
        public void run() {
            recordTime.setText(TimeUtil.getTimeStrFromSeconds(++recordSeconds));
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Kept from start to stop so the finished file can be media-scanned.
     */
    private String recordPath;

    private void toggleRecord() {
        // The flag flips first, so the button state and the branch below follow the new value.
        isRecording = !isRecording;
        findViewById(R.id.btn_record).setSelected(isRecording);
        if (isRecording) {
            recordPath = MediaUtil.getCurrentPath(false, this);
            cameraBoard.openRecord(recordPath, 0);
            // The counter starts at 0, and the first tick, one second later, shows 1.
            recordSeconds = 0;
            recordTime.setText(TimeUtil.getTimeStrFromSeconds(0));
            recordTime.setVisibility(View.VISIBLE);
            recordMark.setVisibility(View.VISIBLE);
            recordMark.startAnimation(AnimUtil.getInstance(this).getRecordAnim());
            handler.postDelayed(recordTick, 1000);
        } else {
            cameraBoard.closeRecord();
            MediaUtil.mediaScanner(recordPath, this);
            handler.removeCallbacks(recordTick);
            recordMark.clearAnimation();
            recordMark.setVisibility(View.INVISIBLE);
            recordTime.setVisibility(View.INVISIBLE);
        }
    }

    private void startFollow() {
        // Zero makes follow capture the next box height as the pitch target.
        followStartHeight = 0;
        yawPid.pidInit();
        yawPid.setPidTag("yaw");
        // Only the first of the three gains is non-zero: 0.2 for yaw and 0.5 for pitch.
        yawPid.setPidParam(0.2f, 0, 0);
        pitchPid.pidInit();
        pitchPid.setPidTag("pitch");
        pitchPid.setPidParam(0.5f, 0, 0);
        followBox.setVisibility(View.VISIBLE);
    }

    /** The tracked box in an NV21 frame, in picture coordinates; none when nothing is found. */
    static synchronized Rect[] trackBox(byte[] nv21, int width, int height) {
        // Built on first use. Because the method is static synchronized, every caller shares this
        // one tracker, one call at a time.
        if (tracker == null) {
            tracker = new tkapi();
        }
        // Height is passed before width in the second and third arguments. The first four ints of
        // the result become the Rect's left, top, right and bottom.
        int[] box = tracker.tracker(nv21, height, width, true, 1, width, height, 0);
        // A null result or fewer than four values gives an empty array, which follow treats as no
        // target.
        return box != null && box.length >= 4 ? new Rect[]{new Rect(box[0], box[1], box[2], box[3])} : new Rect[0];
    }

    /** Finds the shape in the frame, draws its box and steers yaw and pitch toward it. */
    private void follow(byte[] nv21, int width, int height) {
        final Rect[] rects = trackBox(nv21, width, height);
        if (rects.length > 0) {
            // The first box found after startFollow sets the pitch PID's desired value to that
            // box's height.
            if (followStartHeight == 0) {
                followStartHeight = rects[0].height();
                pitchPid.setDesired(followStartHeight);
            }
            // Yaw input is the box's offset from the frame center. In a 640-wide frame, a box
            // centered at x=420 gives 320-420 = -100.
            FlyData.rudderData[4] = (int) yawPid.pidUpdate(width / 2f - rects[0].centerX(), true);
            // Pitch input is the current box height, measured against the height captured when
            // following began.
            FlyData.rudderData[2] = (int) pitchPid.pidUpdate(rects[0].height(), true);
        }
        final int w = width, h = height;
        runOnUiThread(new Runnable() {
            public void run() {
                // Before layout the view measures 0, and createBitmap throws on a zero size, so
                // each side is at least 1.
                int viewW = Math.max(1, followBox.getWidth()), viewH = Math.max(1, followBox.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(viewW, viewH, Bitmap.Config.ARGB_8888);
                YMUtil.draw(rects, new Canvas(bitmap), w, h, viewW, viewH, false);
                followBox.setImageBitmap(bitmap);
            }
        });
    }

    private final Handler netHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MsgConstans.MSG_WIFI_LEVEL_0:
                case MsgConstans.MSG_WIFI_LEVEL_1:
                case MsgConstans.MSG_WIFI_LEVEL_2:
                case MsgConstans.MSG_WIFI_LEVEL_3:
                case MsgConstans.MSG_WIFI_LEVEL_4:
                    // The level is 2500 times how far msg.what lies below MSG_WIFI_LEVEL_0; a what
                    // equal to that constant gives level 0.
                    wifiLevel.setImageLevel((MsgConstans.MSG_WIFI_LEVEL_0 - msg.what) * 2500);
                    break;
                case MsgConstans.MSG_WIFI_CONNECT_CHANGED:
                    // Any change in the Wi-Fi connection makes the board connect again with this
                    // activity as the callback.
                    cameraBoard.connect(MainActivity.this);
                    break;
                case MsgConstans.MSG_WIFI_DISCONNECTED:
                    linkText.setText(R.string.main_link_lost);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void tcpConnectSuccess() {
        // After the TCP link is up, this picks the video size, opens the video, starts decoding,
        // then asks for the current channel and video size.
        cameraBoard.set720POrVGA();
        cameraBoard.openVideo();
        cameraBoard.startDecode();
        cameraBoard.getCurrentWifiChannel();
        cameraBoard.getCurrentVideoSize();
        // The callback can come off the UI thread, so the text is set through runOnUiThread.
        runOnUiThread(new Runnable() {
            public void run() {
                linkText.setText(R.string.main_link_up);
            }
        });
    }

    @Override
    public void disconnect() {
        runOnUiThread(new Runnable() {
            public void run() {
                linkText.setText(R.string.main_link_lost);
            }
        });
    }

    @Override
    public void nv21VideoData(byte[] nv21, boolean videoSizeChanged, boolean is720p) {
        // Frame size depends only on the 720p flag: 1280x720 or 640x360.
        videoWidth = is720p ? 1280 : 640;
        videoHeight = is720p ? 720 : 360;
        // While follow is on, tracking runs on the calling thread for every frame.
        if (TachApplication.isFollowOn) {
            follow(nv21, videoWidth, videoHeight);
        }
    }

    @Override
    public void wifiChannelChanged(String ch) {
        channel = ch;
        showInfo();
    }

    @Override
    public void videoSizeChanged(String size) {
        videoSize = size;
        showInfo();
    }

    /**
     * Shows channel and size together; each reads "-" until its own callback arrives.
     */
    private void showInfo() {
        infoText.setText(getString(R.string.main_info, channel, videoSize));
    }

    @Override
    public void flightStatus(final byte[] data) {
        // Shows the status bytes as hex text.
        flightText.setText(FlyData.byteToHex(data));
    }

    @Override
    public void videoData(Bitmap bitmap) {
    }

    @Override
    public void yuvVideoData(byte[] yData, byte[] uvData) {
    }
}
