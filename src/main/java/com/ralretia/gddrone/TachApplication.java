/*
 * An application object holds the UI and capture flags shared by the activities, plus a list of
 * every activity that registered itself. onCreate installs an uncaught-exception handler and then
 * calls init. init publishes the instance through the static getters, starts file logging when the
 * test preference is set, loads the full-screen and altitude flags from preferences, and makes
 * sure a GDDrone folder exists under DCIM. exit finishes each registered activity and then ends
 * the process. A static helper decodes a photo file and rotates it upright according to its EXIF
 * orientation.
 */
package com.ralretia.gddrone;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.ralretia.gddrone.common.utils.LogToFile;
import com.ralretia.gddrone.common.utils.SharedPreferencesUtil;
import com.ralretia.gddrone.util.DCrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TachApplication extends MultiDexApplication {
    
    
	private boolean isFullScreen = false;
	private boolean isAltitudeHeightMode = false;
	private boolean isVRMode = false;
	private boolean isMutilPhoto = false;
	private boolean isDelay = false;
	private boolean isRight = false;
	public boolean isGSensorOn = false;
	public boolean is720p = false;
	public int speed_level;
	
	
	/**
	 * This field is set in init, so getInstance and getTachapp return null until
	 * Application.onCreate has run.
	 */
	private static TachApplication tachapp;
    /**
     * Absolute path of DCIM/GDDrone, computed once in init.
     */
    public static String mediaDirPath;

	public boolean isPic = false;

	private boolean isLowBitRate = false;
    
    /**
     * These static flags are read directly by other classes; for example, VRActivity checks
     * isFollowOn on every frame.
     */
    public static boolean isHandGestureOn = false;
    public static boolean isHeadless = false;
    public static boolean isFollowOn = false;
	
    /**
     * addActivity fills this list in registration order and exit walks it; this class only ever
     * appends to it.
     */
    private List<Activity> activityList = new LinkedList<Activity>();
    private int playState = -1;
	private List<String> videoPath = new ArrayList<String>();
	private boolean isResize = true;
	private boolean isFirstSetup = true;
	
	@Override
	public void onCreate() {
        super.onCreate();
        
        // The handler is installed before init, so a crash inside init also reaches DCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new DCrashHandler());
        
        init();
        
        disableAPIDialog();
	}
	
	@Override
    public void onTerminate() {
        super.onTerminate();
        // 程序终止的时候执行
	    if (SharedPreferencesUtil.isTest(TachApplication.this)) {
            if (LogToFile.getInstance().isRunning()) {
                LogToFile.getInstance().stop();
            }
        }
    }
	
	public static TachApplication getInstance(){
		return tachapp;
	}
	
	private void init(){
		// The instance is published first, so getInstance already works for everything init calls
		// afterwards.
		tachapp = this;
		
		if (SharedPreferencesUtil.isTest(this)) {
            LogToFile.getInstance().init(tachapp);
            LogToFile.getInstance().start();
        }
		
		setFullScreen(SharedPreferencesUtil.isFullScreen(this));
		setAltitudeHeightMode(SharedPreferencesUtil
				.isAltitudeHeightMode(this));

		mediaDirPath = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
				.toString() + "/GDDrone";
		File nf = new File(mediaDirPath);

		if(!nf.exists()){
			// mkdirs also creates any missing parent directories of the path.
			nf.mkdirs();
		}
	}
	
    public void addActivity(Activity activity){
        activityList.add(activity);
    }
    
    /**
     * Each registered activity is finished in list order, then System.exit(0) ends the whole
     * process, so nothing after a call to exit runs.
     */
    public void exit(){
        for (Activity activity : activityList) {
            activity.finish();
        }
        System.exit(0);
    }

	public boolean isRight() {
		return isRight;
	}

	public void setRight(boolean isRight) {
		this.isRight = isRight;
	}

	public boolean isMutilPhoto() {
		return isMutilPhoto;
	}

	public void setMutilPhoto(boolean isMutilPhoto) {
		this.isMutilPhoto = isMutilPhoto;
	}

	public boolean isDelay() {
		return isDelay;
	}

	public void setDelay(boolean isDelay) {
		this.isDelay = isDelay;
	}

	public boolean isFirstSetup() {
		return isFirstSetup;
	}

	public void setFirstSetup(boolean isFirstSetup) {
		this.isFirstSetup = isFirstSetup;
	}

	public boolean isResize() {
		return isResize;
	}

	public void setResize(boolean isResize) {
		this.isResize = isResize;
	}

	public int getPlayState() {
		return playState;
	}

	public void setPlayState(int playState) {
		this.playState = playState;
	}

	public List<String> getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(List<String> videoPath) {
		this.videoPath = videoPath;
	}

	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Integer form of the flag: 1 for full screen, 0 otherwise.
	 */
	public int getFullScreen() {
		if (isFullScreen) {
			return 1;
		} else {
			return 0;
		}
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * This overload takes no argument and flips the flag instead of setting it.
	 */
	public void setFullScreen() {
		this.isFullScreen = (!this.isFullScreen);
	}

	public boolean isAltitudeHeightMode() {
		return isAltitudeHeightMode;
	}

	/**
	 * Like the overload above, this one takes no argument and flips the altitude mode.
	 */
	public void setAltitudeHeightMode() {
		this.isAltitudeHeightMode = (!this.isAltitudeHeightMode);
	}

	public void setAltitudeHeightMode(boolean isAltitudeHeightMode) {
		this.isAltitudeHeightMode = isAltitudeHeightMode;
	}

	public static TachApplication getTachapp() {
		return tachapp;
	}

	/**
	 * This replaces the same static field that getInstance returns.
	 */
	public static void setTachapp(TachApplication tachapp) {
		TachApplication.tachapp = tachapp;
	}

	public boolean isVRMode() {
		return isVRMode;
	}

	public void setVRMode(boolean isVRMode) {
		this.isVRMode = isVRMode;
	}

	public void setLowBitRate(boolean b) {
		isLowBitRate = b;
	}

	public boolean getLowBitRate() {
		return isLowBitRate;
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public void setActivityList(List<Activity> activityList) {
		this.activityList = activityList;
	}

	

	/**
	 * Only the Uri is stored; no file is opened or read.
	 */
	public void setCaptureImage(Uri mImage) {
		this.mImage=mImage;
	}

	public Uri getCaptureImage() {
		return mImage;
	}
	Uri mImage;

	/**
	 * 解析图片
	 * 
	 * @param photoPath
	 */
	public static Bitmap decodeImage(String photoPath) {
		// The EXIF orientation is read first and mapped to degrees. ROTATE_90, ROTATE_180 and
		// ROTATE_270 become 90, 180 and 270; any other value, including a missing tag, becomes 0.
		// The file is then decoded at full size and a rotated copy is built. Any exception returns
		// null. This includes the case where decodeFile returns null, because the later getWidth
		// call then throws.
		Bitmap bitmap = null;
		try {
			int degree = 0;
			ExifInterface exif = new ExifInterface(photoPath);
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 means full resolution. With the default ARGB_8888 config, a
			// 4000x3000 photo takes 4000*3000*4 = 48 MB.
			options.inSampleSize = 1;
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(photoPath, options);
			// 旋转图片
			Matrix m = new Matrix();
			// When degree is 0, the matrix stays the identity.
			if (degree == 90) {
				m.postRotate(90);

			} else if (degree == 180) {
				m.postRotate(180);
			} else if (degree == 270) {
				m.postRotate(270);
			}
			Bitmap source = bitmap;
			// With a 90 degree rotation, a 4000x3000 source becomes a 3000x4000 result. With an
			// identity matrix over the whole area, createBitmap may return the immutable decoded
			// source itself.
			bitmap = Bitmap.createBitmap(source, 0, 0,
					source.getWidth(), source.getHeight(), m, true);
			Log.d("com.arcsoft", "check target Image:" + bitmap.getWidth()
					+ "X" + bitmap.getHeight());
			// The decoded original is recycled only when a separate rotated copy exists; otherwise
			// it is the bitmap being returned.
			if (!bitmap.equals(source)) {
				source.recycle();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	private void disableAPIDialog() {
	}
}
