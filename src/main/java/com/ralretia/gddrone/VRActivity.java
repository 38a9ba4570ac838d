/*
 * A VR preview screen takes NV21 video frames from the camera board and draws them on a GL surface
 * in VR mode. onResume takes over the board callback, marks VR mode on the application and
 * acquires a wake lock; onPause clears the flag and releases the lock. After the first frame with
 * update_image set, each nv21VideoData call copies the frame into a new CameraFrameData and crops
 * a centred 400x320 region into nv21Buffer. When follow mode is on, it also attaches tracking
 * boxes from MainActivity.trackBox, which onAfterRender outlines in green, and then it requests a
 * render. Tapping the surface shows or hides a quit button with a fade.
 */
package com.ralretia.gddrone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.evnenex.cameraboardlib.CameraBoard;
import cn.evnenex.cameraboardlib.callback.CameraBoardCallback;

import com.ralretia.gddrone.common.utils.WakeLockUtil;
import com.guo.android_extend.widget.CameraFrameData;
import com.guo.android_extend.widget.CameraGLSurfaceView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class VRActivity extends Activity implements View.OnClickListener,
		CameraBoardCallback {

	private static final String TAG = "VRActivity";
	private ImageView quitButton;
	private CameraGLSurfaceView surface;
	/**
	 * The format and size must match the frames the board delivers, because each frame copy takes
	 * a fixed byte count derived from them.
	 */
	int mFormat = ImageFormat.NV21;
	int mWidth = 1280;
	int mHeight = 720;
	private BlockingQueue<CameraFrameData> mImageDataBuffers;
	/**
	 * NV21 has 12 bits per pixel, so a 1280-wide frame gives 1280*12/8 = 1920 bytes. Multiplied by
	 * the 720-row height, that is 1,382,400 bytes, which equals 1280*720*3/2.
	 */
	int lineBytes;
	
	private int rawImgHeight = 720;
	private int rawImgWidth = 1280;
	private int imgHeight = 320;
	private int imgWidth = 400;
	/**
	 * Sized for full NV21 frames: 1,382,400 bytes for the raw 1280x720 frame and 400*320*3/2 =
	 * 192,000 bytes for the crop.
	 */
	byte[] rawNv21Buffer = new byte[rawImgWidth * rawImgHeight * 3 / 2];
	byte[] nv21Buffer = new byte[imgHeight * imgWidth * 3 / 2];
	
	/**
	 * While this is true, nv21VideoData skips the crop and nv21Buffer keeps its previous contents.
	 */
	private boolean isProcessingFrame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewtest);
		initView();
		initGLSurfaceView();
		surface.setOnClickListener(this);
		quitButton.setOnClickListener(this);
	}

	/**
	 * This latches true on the first frame that has update_image set and is never reset, so all
	 * later frames render.
	 */
	boolean isStartRender;

	private void initGLSurfaceView() {
		surface = (CameraGLSurfaceView) findViewById(R.id.surfaceview);
		
		Log.e(TAG, "initGLSurfaceView");
		surface.setVRMode(true);
		surface.setOnRenderListener(new CameraGLSurfaceView.OnRenderListener() {
			@Override
			public void onBeforeRender(CameraFrameData data) {
				Log.e(TAG, "onBeforeRender: "+data);
			}

			@Override
			public void onAfterRender(CameraFrameData data) {
				Log.e(TAG, "onAfterRender: "+data);
				
				// Params carry a Rect array only when nv21VideoData attached boxes in follow mode.
				// The boxes are drawn as opaque green ARGB outlines 5 units wide.
				if (data != null && data.getParams() != null) {
					if (TachApplication.isFollowOn) {
						surface.getGLES2Render().draw_rect((Rect[]) data.getParams(), 0xFF00FF00, 5);
					}
				}
			}
		});
		surface.setRenderConfig(0, 0);
		surface.setAutoFitMax(true);
		
		mImageDataBuffers = new LinkedBlockingQueue<CameraFrameData>();
        lineBytes = mWidth * ImageFormat.getBitsPerPixel(mFormat) / 8; // 显示缓存区行数据字节数，这里的width是指camera采集图像的宽
        
		if (surface != null) {
			surface.setImageConfig(mWidth, mHeight, mFormat);
			surface.setAspectRatio(mWidth, mHeight);
		}
		
	}

	@Override
	public void disconnect() {

	}

	@Override
	public void nv21VideoData(byte[] data, boolean update_image, boolean closePreview) {
		Log.e(TAG, "nv21VideoData...");
		long ms = System.currentTimeMillis();
		if (update_image && !isStartRender) {
			isStartRender = true;
		}
		if (!isStartRender) {
			return;
		}
		if (surface != null) {
			// The frame is offered and polled on the same thread. With an empty queue, the poll
			// returns the buffer just offered, so every frame gets a fresh buffer of 1,382,400
			// bytes.
			mImageDataBuffers.offer(new CameraFrameData(mWidth, mHeight,
					mFormat, lineBytes * mHeight));
			CameraFrameData d = mImageDataBuffers.poll();
			
			if( d == null )
			{
				Log.e(TAG, "CameraFrameData is null");
			}
			if (d != null) {
                // Exactly the buffer's length is copied. Any data array shorter than 1,382,400
                // bytes throws ArrayIndexOutOfBoundsException.
                System.arraycopy(data, 0, d.getData(), 0, d.getData().length);
                if (!isProcessingFrame) {
                    System.arraycopy(data, 0, rawNv21Buffer, 0, rawNv21Buffer.length);
                    // The offsets centre the crop: x = (1280-400)/2 = 440 and y = (720-320)/2 =
                    // 200.
                    nv21Buffer = cutYuv(rawNv21Buffer, (rawImgWidth - imgWidth) / 2, (rawImgHeight - imgHeight) / 2, imgWidth, imgHeight, rawImgWidth, rawImgHeight);
                }
                if (TachApplication.isFollowOn) {
                    // The tracker receives the full frame, not the crop.
                    d.setParams(MainActivity.trackBox(data, mWidth, mHeight));
                }
                // The cast truncates, so any alpha below 1.0, for example 0.5, counts as 0 and is
                // raised to fully opaque.
                if ((int) surface.getAlpha() == 0) {
                    surface.setAlpha(1.0F);
                }
				
				surface.requestRender(d);
				
			}
		}
		Log.e(TAG, "deltTime:" + (System.currentTimeMillis() - ms));
	}
	
	/**
     * 裁减NV21数据
     */
    public byte[] cutYuv(byte[] src, int x, int y, int desWidth, int desHeight, int srcWidth, int srcHeight) {
        // The result is laid out as NV21: a desWidth*desHeight Y plane followed by an interleaved
        // VU plane half that size.
        int desYSize = desWidth * desHeight;
        int desNv21Size = desYSize * 3 / 2;

        byte[] desY = new byte[desYSize];
        byte[] desVU = new byte[desYSize / 2];
        byte[] desRet = new byte[desNv21Size];

        // y start
        int cutYCount = 0;
        // Copying starts at row y, column x of the Y plane. Each pass copies one row of desWidth
        // bytes, then steps one full source row of srcWidth bytes.
        int scrPos = y * srcWidth + x;
        int desPos = 0;
        while (cutYCount < desHeight) {
            System.arraycopy(src, scrPos, desY, desPos, desWidth);
            desPos += desWidth;
            scrPos += srcWidth;
            cutYCount += 1;
        }

        cutYCount = 0;

        // VU rows run from y / 2 up to (y + desHeight) / 2
        scrPos = srcWidth * srcHeight + (y / 2) * srcWidth + x;
        desPos = 0;
        // With y=200 and desHeight=320, the loop copies 260-100 = 160 VU rows, which equals
        // desHeight/2.
        while (cutYCount < (y + desHeight) / 2 - y / 2) {
            // One interleaved VU row covers two pixels per pair, so it is desWidth bytes long. x
            // must be even so that each row starts on a V byte.
            System.arraycopy(src, scrPos, desVU, desPos, desWidth);
            desPos += desWidth;
            scrPos += srcWidth;
            cutYCount += 1;
        }
        // Y comes first and VU after it; with the default sizes that is 128,000 + 64,000 = 192,000
        // bytes.
        System.arraycopy(desY, 0, desRet, 0, desYSize);
        System.arraycopy(desVU, 0, desRet, desYSize, desYSize / 2);
        return desRet;
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Takes the video while shown; MainActivity takes it back when it comes to the front again.
		CameraBoard.shareInstance().setCameraBoardCallback(this);
		TachApplication.getInstance().setVRMode(true);
		// This lock is paired with the release in onPause.
		WakeLockUtil.acquire(getApplicationContext());
		// The quit button is hidden on every resume and comes back only when the surface is
		// tapped.
		hideQuitButton();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TachApplication.getInstance().setVRMode(false);
		WakeLockUtil.release();
	}

	private void initView() {
		surface = (CameraGLSurfaceView) findViewById(R.id.surfaceview);
		quitButton = (ImageView) findViewById(R.id.button_quitvr);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_quitvr:
			this.finish();
			break;
		case R.id.surfaceview:
			// Each tap on the surface flips the button between visible and invisible, with a fade.
			if (quitButton.getVisibility() == View.VISIBLE) {
				hideQuitButton();
			} else {
				showQuitButton();
			}
			break;
		default:
			break;
		}
	}

	private void hideQuitButton() {
		quitButton.setVisibility(View.INVISIBLE);
		Animation outAlphaAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out);
		quitButton.startAnimation(outAlphaAnimation);
	}

	private void showQuitButton() {
		quitButton.setVisibility(View.VISIBLE);
		Animation outAlphaAnimation = AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in);
		quitButton.startAnimation(outAlphaAnimation);
	}

	/**
	 * This and the remaining callbacks do nothing. While this screen holds the board callback,
	 * connection, bitmap, flight-status, channel, YUV-plane and size events are ignored.
	 */
	@Override
	public void tcpConnectSuccess() {

	}

	@Override
	public void videoData(Bitmap bitmap) {

	}

	@Override
	public void flightStatus(byte[] data) {

	}

	@Override
	public void wifiChannelChanged(String channelChanged) {

	}

	@Override
	public void yuvVideoData(byte[] yData, byte[] uvData) {
		
	}

	@Override
	public void videoSizeChanged(String size) {
		
	}
}
