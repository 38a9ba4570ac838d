/*
 * Draws two on-screen joysticks on a transparent surface stacked above other views, lets one touch
 * pointer hold each stick, and reports each knob's pixel offset from its center to a listener. The
 * constructor places both centers from the screen size and builds a square clamp box of mMaxRange
 * around each. Touch events move the shared static knob positions, which are clamped to those
 * boxes. Releasing a stick animates its knob back to center, reporting every frame. A thread
 * started in surfaceCreated redraws both knobs from the same static positions until
 * surfaceDestroyed sets isStop.
 */
package com.ralretia.gddrone.views;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralretia.gddrone.R;
import com.ralretia.gddrone.TachApplication;

public class Rudder extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	/**
	 * Render loop flag, cleared in surfaceCreated and set in surfaceDestroyed; the loop only
	 * checks it between frames.
	 */
	private boolean isStop = false;
	private SurfaceHolder mHolder;
	private int mWheelRadius = 200;
	private Bitmap mRockerBmp;
	private Paint mPaint;
	private int mScreenW;
	private int mScreenH;
	private Thread mThread;
	private RudderListener listener = null;

	/**
	 * Largest pixel offset a knob may take from its center on each axis; it is also passed to the
	 * listener so offsets can be scaled against it.
	 */
	private int mMaxRange;
	/**
	 * Pointer id holding each stick, or -1 when free; while set, a second finger cannot take that
	 * stick.
	 */
	private int mLeftPointID = -1;
	private int mRightPointID = -1;


	/**
	 * Clamp box of the left stick, center plus or minus mMaxRange, fixed after the constructor.
	 */
	private int p_left_bottom = 0;
	private int p_left_left = 0;
	private int p_left_right = 0;
	private int p_left_up = 0;

	private int p_right_bottom = 0;
	private int p_right_left = 0;
	private int p_right_right = 0;
	private int p_right_up = 0;

	/**
	 * Screen point where the holding finger went down; the knob moves by the finger's travel from
	 * here, so it does not jump to the finger.
	 */
	float p_left_start_x;
	float p_left_start_y;
	float p_left_startMove_y;
	float p_right_start_x;
	float p_right_start_y;

	/**
	 * Centers stay fixed while rocker points hold the current knob positions; the UI thread writes
	 * them and the render thread reads them.
	 */
	public static Point sLeftCenterPosition;
	public static Point sLeftRockerPosition;
	public static Point sRightCenterPosition;
	public static Point sRightRockerPosition;
	
	public static boolean isLeftTouchedDown;
	public static boolean isRightTouchedDown;
	
	public static int sStartY;

	public Rudder(Context context) {
		super(context);

	}

	public void setRudderListener(RudderListener listener) {
		this.listener = listener;
	}

	/**
	 * Offsets are knob minus center in pixels, with y growing downward, each within plus or minus
	 * maxRange.
	 */
	public interface RudderListener {
		void onLeftRocker(int lx, int ly, int maxRange);

		void onRightRocker(int rx, int ry, int maxRange);
	}

	public Rudder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mScreenW = dm.widthPixels;
		mScreenH = dm.heightPixels;
		mHolder = getHolder();
		mHolder.addCallback(this);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		super.setFocusable(true);
		super.setFocusableInTouchMode(true);
		// The layout editor preview skips putting the surface above the window.
		if (!isInEditMode()) {
			super.setZOrderOnTop(true);
		}
		// A transparent format lets the cleared pixels show the views behind the sticks.
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		tachApp = TachApplication.getInstance();

		// When isRight is true, the left-named stick sits at 610/960 of the width and the
		// right-named one at 72/960. For 1920x1080, rocker is 560, so the left center is (1500,
		// 565) and the right center's x is 424.
		if (tachApp.isRight()) {
			int rocker = mScreenW * 280 / 960;
			mWheelRadius = mScreenW * 23 / 192;
			mMaxRange = mScreenW * 100 / 960;
			mMaxRange = 128;
			sLeftCenterPosition = new Point();
			sLeftCenterPosition.set(mScreenW * 610 / 960 + rocker / 2,
					(mScreenH - rocker + 50) / 2 + rocker / 2);
			sLeftRockerPosition = new Point(sLeftCenterPosition);
			sRightCenterPosition = new Point(sLeftCenterPosition);
			sRightCenterPosition.x = mScreenW * 72 / 960 + rocker / 2;
			sRightRockerPosition = new Point(sRightCenterPosition);
			sLeftRockerPosition.y = sLeftCenterPosition.y;
		} else {
			int rocker = mScreenW * 280 / 960;
			mWheelRadius = mScreenW * 23 / 192;
			mMaxRange = mScreenW * 100 / 960;
			mMaxRange = 128;
			sLeftCenterPosition = new Point();
			sLeftCenterPosition.set(mScreenW * 72 / 960 + rocker / 2,
					(mScreenH - rocker + 50) / 2 + rocker / 2);
			sLeftRockerPosition = new Point(sLeftCenterPosition);
			sRightCenterPosition = new Point(sLeftCenterPosition);
			sRightCenterPosition.x = mScreenW * 610 / 960 + rocker / 2;
			sRightRockerPosition = new Point(sRightCenterPosition);
			sLeftRockerPosition.y = sLeftCenterPosition.y;

		}

		// The scale makes the knob bitmap mScreenW/20 wide; for a 200 px bitmap on a 1920 px
		// screen the scale is 0.48, giving 96 px.
		mRockerBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.rd_rocker);
		float scaleXY = (float) mScreenW / (mRockerBmp.getWidth() * 20);

		Matrix matrix = new Matrix();
		matrix.setScale(scaleXY, scaleXY);
		mRockerBmp = Bitmap.createBitmap(mRockerBmp, 0, 0,
				mRockerBmp.getWidth(), mRockerBmp.getHeight(), matrix, true);

		// With center (1500, 565) and range 128, the left box spans x 1372..1628 and y 437..693.
		p_left_up = sLeftCenterPosition.y - mMaxRange;
		p_left_bottom = sLeftCenterPosition.y + mMaxRange;
		p_left_left = sLeftCenterPosition.x - mMaxRange;
		p_left_right = sLeftCenterPosition.x + mMaxRange;

		p_right_up = sRightCenterPosition.y - mMaxRange;
		p_right_bottom = sRightCenterPosition.y + mMaxRange;
		p_right_left = sRightCenterPosition.x - mMaxRange;
		p_right_right = sRightCenterPosition.x + mMaxRange;

	}

	/**
	 * Recenters only the left knob's x, keeping its y, but recenters the right knob fully; the
	 * listener hears about each stick.
	 */
	public void resetToHorizonal() {
		sLeftRockerPosition.x = sLeftCenterPosition.x;
		callback(false);
		sRightRockerPosition.x = sRightCenterPosition.x;
		sRightRockerPosition.y = sRightCenterPosition.y;
		callback(true);
	}

	@Override
	public void run() {

		while (!isStop) {
			Canvas canvas = null;
			try {
				canvas = mHolder.lockCanvas();
				// CLEAR mode wipes the previous frame to transparent, so old knob positions do not
				// remain.
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				mPaint.setColor(Color.BLUE);

				// Left.Draw
				canvas.drawBitmap(mRockerBmp, sLeftRockerPosition.x
						- mRockerBmp.getWidth() / 2, sLeftRockerPosition.y
						- mRockerBmp.getHeight() / 2, mPaint);
				// Right.Draw
				canvas.drawBitmap(mRockerBmp, sRightRockerPosition.x
						- mRockerBmp.getWidth() / 2, sRightRockerPosition.y
						- mRockerBmp.getHeight() / 2, mPaint);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Posting happens only when a canvas was actually locked.
				if (canvas != null)
					mHolder.unlockCanvasAndPost(canvas);
			}

			try {
				// The pause caps redraws at about 40 frames per second.
				Thread.sleep(25);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		isStop = false;
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		isStop = true;

	}

	public TachApplication tachApp;

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP compare
		// correctly.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		// The action index of the pointer that went down or up is extracted here, and the sticks
		// keep that pointer's id; ACTION_MOVE does not use it and walks all pointers instead.
		final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			downEventHandler(event.getX(pointerIndex), event.getY(pointerIndex),
					event.getPointerId(pointerIndex));
			break;
		case MotionEvent.ACTION_POINTER_UP:
			upEventHandler(event.getPointerId(pointerIndex), event.getX(pointerIndex),
					event.getY(pointerIndex));
			break;

		// On the last finger up, or when the system cancels the gesture, both sticks still held
		// are released, so each snaps back to center.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mLeftPointID != -1) {
				upEventHandler(mLeftPointID, event.getX(), event.getY());
				isLeftTouchedDown = false;
			}
			if (mRightPointID != -1) {
				upEventHandler(mRightPointID, event.getX(), event.getY());
				isRightTouchedDown = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With no stick held, moves are ignored.
			if (mLeftPointID == -1 && mRightPointID == -1)
				break;
			int xx = 0, yy = 0;
			// Pointer ids are compared, since a pointer's index shifts when a lower one goes up.
			for (int i = 0, j = event.getPointerCount(); i < j; i++) {
				xx = (int) event.getX(i);
				yy = (int) event.getY(i);

				if (mLeftPointID == event.getPointerId(i)) {
					// The down point (1450, 600) moving to (1480, 560) gives rx 1500+30 = 1530 and
					// ry 565-40 = 525 before clamping.
					int ry = (int) (sLeftCenterPosition.y + (yy - p_left_start_y));
					int rx = (int) (sLeftCenterPosition.x + (xx - p_left_start_x));
					rudderEventHandler(event.getAction(), rx, ry,
							sLeftCenterPosition, sLeftRockerPosition);
					callback(false);

				} else if (mRightPointID == event.getPointerId(i) && !tachApp.isGSensorOn) {
					int rx = (int) (sRightCenterPosition.x + (xx - p_right_start_x));
					int ry = (int) (sRightCenterPosition.y + (yy - p_right_start_y));
					
					rudderEventHandler(event.getAction(), rx, ry,
							sRightCenterPosition, sRightRockerPosition);
					callback(true);

				}

			}

		default:
			break;
		}
		return true;
	}

	/**
	 * Hit tests widen each box by half the knob bitmap width, so a finger just outside the box
	 * still grabs the stick.
	 */
	private void downEventHandler(float x, float y, int id) {
		if (isLeftDownRange(x, y, mRockerBmp.getWidth() / 2)
				&& mLeftPointID == -1) {
			mLeftPointID = id;
			p_left_start_x = x;
			p_left_start_y = y;
			p_left_startMove_y = sLeftRockerPosition.y;
			isLeftTouchedDown = true;
		}

		if (isRightDownRange(x, y, mRockerBmp.getWidth() / 2)
				&& mRightPointID == -1) {
			mRightPointID = id;
			p_right_start_x = x;
			p_right_start_y = y;
			isRightTouchedDown = true;
		}
	}

	private void upEventHandler(int id, float x, float y) {
		if (id == mLeftPointID) {

			mLeftPointID = -1;
			Point startPoint = new Point(sLeftRockerPosition.x,
					sLeftRockerPosition.y);
			Point endPoint = new Point(sLeftCenterPosition.x,
					sLeftCenterPosition.y);

			// Runs for 200 ms; each update writes the interpolated point into the shared knob
			// position and reports it, so the listener sees the return to zero.
			ValueAnimator anim = ValueAnimator.ofObject(new MyEvaluator(),
					startPoint, endPoint);
			anim.setDuration(200);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Point p = (Point) animation.getAnimatedValue();
					sLeftRockerPosition.x = p.x;
					sLeftRockerPosition.y = p.y;
					callback(false);
				}
			});
			anim.start();

		} else if (id == mRightPointID) {
			mRightPointID = -1;
			Point startPoint = new Point(sRightRockerPosition.x,
					sRightRockerPosition.y);
			Point endPoint = new Point(sRightCenterPosition.x,
					sRightCenterPosition.y);

			ValueAnimator anim = ValueAnimator.ofObject(new MyEvaluator(),
					startPoint, endPoint);
			anim.setDuration(200);
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Point p = (Point) animation.getAnimatedValue();
					sRightRockerPosition.x = p.x;
					sRightRockerPosition.y = p.y;
					callback(true);
				}
			});
			anim.start();

		}
	}

	/**
	 * The bounds are inclusive on all four sides.
	 */
	private boolean isLeftDownRange(float x, float y, int exRadius) {
		if ((x >= p_left_left - exRadius && x <= p_left_right + exRadius)
				&& (y >= p_left_up - exRadius && y <= p_left_bottom + exRadius)) {
			return true;
		}
		return false;
	}
	
	private boolean isRightDownRange(float x, float y, int exRadius) {
		if ((x >= p_right_left - exRadius && x <= p_right_right + exRadius)
				&& (y >= p_right_up - exRadius && y <= p_right_bottom + exRadius)) {
			return true;
		}
		return false;
	}

	/**
	 * Clamps x and y on their own, so the knob can reach the box corners rather than staying
	 * within a circle; the box is chosen by identity of the center Point.
	 */
	private boolean rudderEventHandler(int action, float nextx, float nexty,
			Point center, Point rocker) {
		int up = 0, bottom = 0, left = 0, right = 0;
		if (center == sRightCenterPosition) {
			left = p_right_left;
			right = p_right_right;

			up = p_right_up;
			bottom = p_right_bottom;

			if (nextx < left) {
				nextx = left;
			} else if (nextx > right) {
				nextx = right;
			}

			if (nexty > bottom) {
				nexty = bottom;
			} else if (nexty < up) {
				nexty = up;
			}
			
		} else {
			left = p_left_left;
			right = p_left_right;

			up = p_left_up;
			bottom = p_left_bottom;

			if (nextx < left) {
				nextx = left;
			} else if (nextx > right) {
				nextx = right;
			}

			if (nexty > bottom) {
				nexty = bottom;
			} else if (nexty < p_right_up) {
				nexty = up;
			}
		}

		// The clamped floats are rounded into the caller's rocker Point.
		rocker.set(Math.round(nextx), Math.round(nexty));
		return true;
	}

	/**
	 * A knob at (1530, 525) with center (1500, 565) reports lx 30 and ly -40; with no listener
	 * set, nothing is reported.
	 */
	private void callback(boolean isRight) {
		if (listener != null) {
			if (isRight) {
				int rx = sRightRockerPosition.x - sRightCenterPosition.x;
				int ry = sRightRockerPosition.y - sRightCenterPosition.y;
				listener.onRightRocker(rx, ry, mMaxRange);
			} else {
				int lx = sLeftRockerPosition.x - sLeftCenterPosition.x;
				int ly = sLeftRockerPosition.y - sLeftCenterPosition.y;
				listener.onLeftRocker(lx, ly, mMaxRange);
			}
		}
	}

	/**
	 * Interpolates linearly and truncates to int; at fraction 0.5 from (1530, 525) to (1500, 565)
	 * it gives (1515, 545).
	 */
	class MyEvaluator implements TypeEvaluator<Point> {

		@Override
		public Point evaluate(float fraction, Point startValue, Point endValue) {
			int x = (int) (startValue.x + (endValue.x - startValue.x) * fraction);
			int y = (int) (startValue.y + fraction
					* (endValue.y - startValue.y));
			return new Point(x, y);
		}

	}

}
