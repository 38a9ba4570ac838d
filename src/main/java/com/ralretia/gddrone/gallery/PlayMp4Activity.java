/*
 * Plays one local MP4 whose path arrives in the "path" intent extra, with tap-to-show controls for
 * pause, seeking, jumping, sharing and deleting. init reads the duration with
 * MediaMetadataRetriever, binds the views and hands the path to the VideoView, while onResume
 * starts playback once the player is prepared. Playback position is kept in the shared field time,
 * which pause, seek, jump and completion handlers update and the resume paths read back. A polling
 * Runnable moves the seek bar while the video plays, and a Handler message hides the controls five
 * seconds after they are shown.
 */
package com.ralretia.gddrone.gallery;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;
import com.ralretia.gddrone.common.utils.AnimUtil;

import java.io.File;

public class PlayMp4Activity extends Activity implements View.OnClickListener {
	private VideoView vv_mp4;
	private MediaMetadataRetriever retriever;
	private SeekBar video_seekbar;
	private TextView video_time_tv;
	private ImageView video_start_iv;
	private LinearLayout bottom_allLayout;
	private FrameLayout video_all_layout;
	private LinearLayout video_export_layout;
	private LinearLayout video_fast_layout;// 后退
	private LinearLayout video_reterat_layout;// 快进
	private LinearLayout backLayout;
	private ImageView video_suspend_iv;
	private Thread thread;

	private FrameLayout video_top_layout;
	private LinearLayout video_trash_layout;// 删除按钮
	private TextView mp4_name;
	/**
	 * Duration in milliseconds from the file metadata, used as the seek bar maximum and to size
	 * the jump steps.
	 */
	private int videoTime;// 视频总时长
	/**
	 * Last saved playback position in milliseconds; the resume paths seek back to it and
	 * completion resets it to 0.
	 */
	private int time;

	private String mp4Path = "";

	/**
	 * Set when the video area is tapped while playing, so the next tap while stopped takes the
	 * resume branch of startplay.
	 */
	private boolean flage = false;
	private clickHandler ch;
	private final static int MSG_CLICK = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_mp4);
		TachApplication.getInstance().addActivity(this);
		// Any exception from init, including a missing or unparseable duration, is caught below,
		// reported with a toast and ends the activity.
		mp4Path = getIntent().getStringExtra("path");

		try {
			init(mp4Path);

		} catch (Exception e) {
			Log.e("PlayMp4Activity", e.getMessage());
			Toast.makeText(PlayMp4Activity.this, R.string.media_open_failed,
					Toast.LENGTH_LONG).show();
			this.finish();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Controls start hidden each time the activity comes to the front.
		video_top_layout.setVisibility(View.GONE);
		bottom_allLayout.setVisibility(View.GONE);
		vv_mp4.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// After a pause the player is prepared again, so playback resumes at the position
				// saved in onPause instead of restarting from 0.
				if (inPause) {
					vv_mp4.seekTo(time);
					Log.e("videotime_onResume", "" + time);
				} else {
					vv_mp4.seekTo(0);
				}

				vv_mp4.start();
				thread = new Thread(new SeekBarThread());
				thread.start();
				flage = false;
			}
		});
	}

	/**
	 * Set by onPause and not cleared afterwards, so every later prepare seeks to the saved time.
	 */
	private boolean inPause;

	private void init(String path) {
		// 实例化视频数据获取帮助类
		retriever = new MediaMetadataRetriever();
		retriever.setDataSource(PlayMp4Activity.this,Uri.parse(path));
		String timeMp4 = retriever
				.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// Integer.parseInt throws NumberFormatException when the duration key is missing, which
		// onCreate catches.
		videoTime = Integer.parseInt(timeMp4);

		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		video_seekbar.setMax(videoTime);

		video_time_tv = (TextView) findViewById(R.id.video_time_tv);
		video_start_iv = (ImageView) findViewById(R.id.video_start_iv);

		backLayout = (LinearLayout) findViewById(R.id.back_layout);

		mp4_name = (TextView) findViewById(R.id.video_mp4name);
		// Shows the text between the last slash and the last dot, so "/sdcard/DCIM/clip01.mp4"
		// displays "clip01".
		if (path.contains("/") && path.contains(".")) {
			String name = path.substring(path.lastIndexOf("/") + 1,
					path.lastIndexOf("."));
			mp4_name.setText(name);
		}

		backLayout.setOnClickListener(this);

		vv_mp4 = (VideoView) findViewById(R.id.vv_mp4);

		video_all_layout = (FrameLayout) findViewById(R.id.video_all_layout);
		video_all_layout.setOnClickListener(this);

		video_top_layout = (FrameLayout) findViewById(R.id.video_top_layout);
		bottom_allLayout = (LinearLayout) findViewById(R.id.bottom_all_layout);
		video_export_layout = (LinearLayout) findViewById(R.id.video_export_layout);
		video_export_layout.setOnClickListener(this);
		video_trash_layout = (LinearLayout) findViewById(R.id.video_trash_layout);
		video_trash_layout.setOnClickListener(this);
		video_fast_layout = (LinearLayout) findViewById(R.id.video_fast_layout);
		video_fast_layout.setOnClickListener(this);
		video_reterat_layout = (LinearLayout) findViewById(R.id.video_reterat_layout);
		video_reterat_layout.setOnClickListener(this);
		video_suspend_iv = (ImageView) findViewById(R.id.video_suspend_iv);
		video_suspend_iv.setOnClickListener(this);

		// Created on the main thread, so the delayed hide message runs on the UI thread.
		ch = new clickHandler();
		vv_mp4.setVideoPath(path);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		vv_mp4.setLayoutParams(params);
		video_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				video_time_tv.setText(ShowTime(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Log.e("videotime_Changed", "" + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// After a drag the chosen position is saved, playback restarts there, a new poller
				// is started and the five second auto-hide is restarted.
				time = seekBar.getProgress();
				Log.e("videotime_Changed", "" + time);
				video_fast_layout.setEnabled(true);
				video_reterat_layout.setEnabled(true);
				video_start_iv.setVisibility(View.GONE);
				video_time_tv.setText(ShowTime(seekBar.getProgress()));
				vv_mp4.seekTo(seekBar.getProgress());
				vv_mp4.start();
				flage = false;
				thread = new Thread(new SeekBarThread());
				thread.start();
				resetTime();
			}
		});
		vv_mp4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Cancels any pending auto-hide so the controls stay visible at the end, and
				// disables the jump buttons until playback starts again.
				ch.removeMessages(MSG_CLICK);
				video_top_layout.setVisibility(View.VISIBLE);
				video_start_iv.setVisibility(View.VISIBLE);
				bottom_allLayout.setVisibility(View.VISIBLE);
				video_suspend_iv.setVisibility(View.GONE);
				time = 0;
				video_fast_layout.setEnabled(false);
				video_reterat_layout.setEnabled(false);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		inPause = true;
		// Saves the position so the prepared listener set in onResume can seek back to it.
		time = vv_mp4.getCurrentPosition();
		Log.e("videotime", "" + time);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (retriever != null) {
			try {
				retriever.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			retriever = null;
		}
		if (thread != null) {
			thread = null;
		}
		if (ch != null) {
			// Drops a pending auto-hide so it cannot animate views after the activity is
			// destroyed.
			ch.removeMessages(MSG_CLICK);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				onBackPressed();
				break;
			case R.id.video_all_layout:
				startplay();
				// Toggles the controls; when they become visible the auto-hide countdown is
				// restarted.
				setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
				if(video_top_layout.getVisibility()==View.VISIBLE){
					resetTime();
				}
				break;
			case R.id.video_export_layout:
				shareMsg("share", "", mp4Path);
				break;
			case R.id.video_trash_layout:
				File file = new File(mp4Path);
				if (file.exists()) {
					file.delete();
					onBackPressed();
				}
				break;
			case R.id.video_fast_layout:
				// Steps back by one fifth of the total duration from the current position.
				// For a 50000 ms video that is 10000 ms, so from 12000 it seeks to 2000.
				vv_mp4.seekTo(vv_mp4.getCurrentPosition() - videoTime / 5);
				vv_mp4.start();
				time = vv_mp4.getCurrentPosition();
				Log.e("videoTime",""+time);
				break;
			case R.id.video_reterat_layout:
				// Jumps forward by one fifth of the duration; for a 50000 ms video that is 10000
				// ms, so from 12000 it seeks to 22000.
				vv_mp4.seekTo(vv_mp4.getCurrentPosition() + videoTime / 5);
				vv_mp4.start();
				time = vv_mp4.getCurrentPosition();
				Log.e("videoTime",""+time);
				break;
			case R.id.video_suspend_iv:
				video_start_iv.setVisibility(View.VISIBLE);
				time = vv_mp4.getCurrentPosition();
				// Pausing also toggles the controls and cancels the auto-hide so they do not
				// disappear while paused.
				vv_mp4.pause();
				setLayoutAnimStart(video_top_layout.getVisibility() != View.VISIBLE);
				ch.removeMessages(MSG_CLICK);
				break;
		}
	}

	/**
	 * Playing: only the position is recorded and flage set, without pausing. Stopped with flage
	 * set: resumes from time. Otherwise, as after completion, the seek bar maximum is refreshed
	 * from the player and playback starts from time, which completion sets to 0.
	 */
	public void startplay() {
		if (vv_mp4.isPlaying()) {
			time = vv_mp4.getCurrentPosition();
			flage = true;
		} else if (flage) {
			vv_mp4.seekTo(time);
			vv_mp4.start();
			Log.e("videotime_else if", "" + time);
			flage = false;
			video_fast_layout.setEnabled(true);
			video_reterat_layout.setEnabled(true);
			video_start_iv.setVisibility(View.GONE);

		} else {
			video_seekbar.setMax(vv_mp4.getDuration());
			vv_mp4.seekTo(time);
			Log.e("videotime_else", "" + time);
			vv_mp4.start();
			video_start_iv.setVisibility(View.GONE);
			video_fast_layout.setEnabled(true);
			video_reterat_layout.setEnabled(true);
		}
		// Every call starts a new poller; a poller ends on its own once isPlaying returns false.
		thread = new Thread(new SeekBarThread());
		thread.start();
	}

	/**
	 * Copies the player position into the seek bar every 100 ms while the video plays, which in
	 * turn updates the time label through onProgressChanged.
	 */
	class SeekBarThread implements Runnable {
		@Override
		public void run() {
			while (vv_mp4.isPlaying()) {
				video_seekbar.setProgress(vv_mp4.getCurrentPosition());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Turns milliseconds into mm:ss with minutes wrapped at 60 and hours not shown: 3725000 ms is
	 * 3725 s, 62 minutes and 5 seconds, shown as "02:05".
	 */
	public String ShowTime(int time) {
		time /= 1000;
		int minute = time / 60;
		int hour = minute / 60;
		int second = time % 60;
		minute %= 60;
		return String.format("%02d:%02d", minute, second);
	}

	public void shareMsg(String activityTitle, String msgTitle, String filePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (filePath == null || filePath.equals("")) {
			intent.setType("text/plain");
		} else {
			File f = new File(filePath);
			Log.i("testaaa", filePath);
			Log.i("testaaa", "low:" + filePath.toLowerCase());
			// suffix after the last dot, so dots in directory names don't matter
			int dot = filePath.lastIndexOf('.');
			// The whole path is lowercased before the suffix is taken, so "CLIP.MP4" yields "mp4".
			String fileType = dot >= 0 ? filePath.toLowerCase().substring(dot + 1) : "";
			Log.i("testaaa", "suffix:" + fileType);

			// An existing file with any other suffix gets neither a type nor a stream, only the
			// text extra.
			if (f.exists() && f.isFile() && isPic(fileType)) {
				intent.setType("image/jpg");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			} else if (f.exists() && f.isFile()
					&& fileType.equals("mp4")) {
				intent.setType("video/*");
				Uri u = Uri.fromFile(f);
				intent.putExtra(Intent.EXTRA_STREAM, u);
			}
		}
		intent.putExtra(Intent.EXTRA_TEXT, msgTitle);
		PlayMp4Activity.this.startActivity(Intent.createChooser(intent,activityTitle));
	}
	/**
	 * Compares exactly, so it relies on the caller passing a lowercased suffix.
	 */
	private boolean isPic(String suffix) {
		return suffix.equals("jpg") || suffix.equals("jpeg")
				|| suffix.equals("png");
	}
		/**
		 * Shows the top bar, bottom bar and pause icon with enter animations, or hides them with
		 * exit animations; running animations are cleared first so a fast second tap replaces
		 * them.
		 */
		private void setLayoutAnimStart(boolean isStart) {
			AnimUtil animUtil =  AnimUtil.getInstance(PlayMp4Activity.this);
			video_top_layout.clearAnimation();
			bottom_allLayout.clearAnimation();
			video_suspend_iv.clearAnimation();

			video_top_layout.startAnimation(isStart?animUtil.getBackEnterAnim():animUtil.getBackExitAnim());
			bottom_allLayout.startAnimation(isStart?animUtil.getBottomEnterAnim():animUtil.getBottomExitAnim());
			video_suspend_iv.startAnimation(isStart?animUtil.getBackEnterAnim():animUtil.getBackExitAnim());
			video_top_layout.setVisibility(isStart?View.VISIBLE:View.INVISIBLE);
			bottom_allLayout.setVisibility(isStart?View.VISIBLE:View.INVISIBLE);
			// When hidden, the pause icon is GONE while both bars are only INVISIBLE.
			video_suspend_iv.setVisibility(isStart?View.VISIBLE:View.GONE);
		}



	/**
	 * Handles the delayed MSG_CLICK by hiding the controls.
	 */
	private class clickHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_CLICK){
				setLayoutAnimStart(false);
			}
		}
	}
		/**
		 * Removing before sending leaves at most one pending hide, so each call restarts the five
		 * second countdown.
		 */
		public void resetTime(){
			ch.removeMessages(MSG_CLICK);
			ch.sendEmptyMessageDelayed(MSG_CLICK, 5000);
		}

}
