/*
 * A launch screen shows help, settings and start buttons, each of which opens its own activity.
 * onCreate registers the screen with the application, runs the app-wide initialiser, creates the
 * handler and wires up the buttons. Back uses a delayed handler message as a two-second timer. The
 * first press posts the message and shows a toast; a second press while that message is still
 * queued exits the whole app through the application's activity list.
 */
package com.ralretia.gddrone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralretia.gddrone.activity.HelpActivity;
import com.ralretia.gddrone.common.AppManager;
import com.ralretia.gddrone.setting.SettingActivity;

public class StartUpActivity extends Activity implements View.OnClickListener {

	private static final String TAG = StartUpActivity.class.getSimpleName();
	
	/**
	 * When SkipHandler handles this message, it opens MainActivity and finishes this screen;
	 * onDestroy drops the message if it is still queued.
	 */
	private static final int MSG_START_SDL = 0;
	/**
	 * handleMessage ignores this message; it serves only as a timed marker that onBackPressed
	 * tests with hasMessages.
	 */
	private final static int MSG_BACKPRESSED = 1;

	private ImageView iv_help, iv_setting, iv_start;
    private SkipHandler skipHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_up);
		
		TachApplication.getInstance().addActivity(this);

		AppManager.initializeApp(this);

        // The handler is created in onCreate, which runs before onDestroy and onBackPressed, so
        // both can use it without a null check.
        if (skipHandler == null) {
            skipHandler = new SkipHandler();
        }

		initView();
	}

	private void initView() {
		findViewById(R.id.start_up_img).setBackgroundResource(
				R.drawable.rd_launch_picture);
		iv_help = (ImageView) findViewById(R.id.iv_help);
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_start = (ImageView) findViewById(R.id.iv_start);
		iv_help.setOnClickListener(this);
		iv_setting.setOnClickListener(this);
		iv_start.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        // Removing a pending start message stops the handler from launching MainActivity after
        // this screen is gone.
        if(skipHandler.hasMessages(MSG_START_SDL)){
            skipHandler.removeMessages(MSG_START_SDL);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.iv_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.iv_start:
			startActivity(new Intent(this, MainActivity.class));
			break;
		}
	}

    //2次返回键退出
    @Override
    public void onBackPressed() {
        // A pending MSG_BACKPRESSED means Back was pressed less than 2000 ms ago. That second
        // press closes every registered activity.
        if (skipHandler.hasMessages(MSG_BACKPRESSED)) {
            TachApplication.getInstance().exit();
        } else {
            // The window lasts 2000 ms; once the message is delivered it leaves the queue and the
            // next press starts a new window.
            skipHandler.sendEmptyMessageDelayed(MSG_BACKPRESSED, 2000);
            Toast.makeText(StartUpActivity.this, R.string.finish_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * As an inner class, the handler holds the enclosing activity. The no-argument Handler
     * constructor binds it to the Looper of the thread that created it, which is the main thread
     * because onCreate creates it.
     */
    class SkipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == MSG_START_SDL ){
                StartUpActivity.this.startActivity(new Intent(StartUpActivity.this, MainActivity.class));
                StartUpActivity.this.finish();
            }
        }
    }

}
