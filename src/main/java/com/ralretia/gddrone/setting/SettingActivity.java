/*
 * A screen of switches, one per setting. Each switch is set from its stored value before its
 * listener is attached, and one handler then routes every change by view id. Altitude hold and
 * full screen are written through SharedPreferencesUtil and mirrored into the TachApplication
 * instance. Hand mode goes only to the application object, the test log only to
 * SharedPreferencesUtil, and the 720p choice directly to the "data" preferences.
 */
package com.ralretia.gddrone.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.common.utils.SharedPreferencesUtil;

/**
 * Settings the app reads and no other screen sets: hand mode, altitude hold, full-screen video,
 * 720p video and the test log, each shown from its current value.
 */
public class SettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    private TachApplication tachApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        tachApp = TachApplication.getInstance();
        tachApp.addActivity(this);
        findViewById(R.id.iv_back_Main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hand mode is read back from the application object rather than from preferences,
        // matching where onCheckedChanged stores it.
        initSwitch(R.id.switch_hand, tachApp.isRight());
        initSwitch(R.id.switch_altitude, tachApp.isAltitudeHeightMode());
        initSwitch(R.id.switch_full_screen, tachApp.isFullScreen());
        // The 720p flag lives in the "data" preferences under is720p and defaults to false when
        // absent. The camera-board tests write this same key before calling set720POrVGA.
        initSwitch(R.id.switch_720p, getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("is720p", false));
        initSwitch(R.id.switch_test_log, SharedPreferencesUtil.isTest(this));
    }

    private void initSwitch(int id, boolean checked) {
        Switch s = (Switch) findViewById(id);
        // Setting the state before attaching the listener keeps this initial restore from firing
        // onCheckedChanged and writing the value straight back.
        s.setChecked(checked);
        s.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (button.getId()) {
            case R.id.switch_hand:
                tachApp.setRight(checked);
                break;
            case R.id.switch_altitude:
                SharedPreferencesUtil.setAltitudeHeightMode(this, checked);
                tachApp.setAltitudeHeightMode(checked);
                break;
            case R.id.switch_full_screen:
                SharedPreferencesUtil.setFullScreen(this, checked);
                tachApp.setFullScreen(checked);
                break;
            case R.id.switch_720p:
                // commit() writes synchronously, so the flag is on disk by the time this returns.
                getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("is720p", checked).commit();
                break;
            case R.id.switch_test_log:
                SharedPreferencesUtil.setTest(this, checked);
                break;
            default:
                break;
        }
    }
}
