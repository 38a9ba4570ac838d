/*
 * A SurfaceView that registers itself on its own holder and only logs the surface lifecycle at
 * error level. It exposes that holder as a public field and keeps a Handler that other code
 * supplies.
 */
package com.ralretia.gddrone.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = "VideoSurfaceView";
	public SurfaceHolder surfaceHolder;
	private Handler mHandler;
	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	public VideoSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public VideoSurfaceView(Context context) {
		super(context);
		init();
	}
	/**
	 * Both constructors call this, so the callbacks are registered however the view is built.
	 */
	private void init() {
		surfaceHolder = this.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e(TAG, "surface created");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e(TAG, "surface destroyed");
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e(TAG, "surface changed");		
	}
}
