package com.ralretia.gddrone.bodySDK;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.quavovik.body.Body;

import java.util.List;

/**
 * descripe：画图片工具类
 */
public class YMUtil {
	/**
	 * 画图片
	 * 
	 * @param bodys
	 *            人形
	 * @param canvas
	 *            画板
	 * @param imageWidth
	 *            SDK处理的图片的宽
	 * @param imageHeight
	 *            SDK处理的图片的高
	 * @param viewWidth
	 *            显示的空间的宽
	 * @param viewHeight
	 *            显示的空间的高
	 * @param backCamera
	 *            是否水平镜像 true:镜像 false:正常
	 * @return 空字符串
	 */
	public static String draw(List<Body> bodys, Canvas canvas, int imageWidth, int imageHeight,
			int viewWidth, int viewHeight, boolean backCamera) {
		Paint mBoxPaint;
		float[] tmp;
		float x, y, h, w;
		float f_w = 0;
		float f_h = 0;
		int stroke = 3;
		mBoxPaint = new Paint();
		// Stroke grows with display width only above 719 px: 960 wide gives 960/240 = 4, while 480
		// stays at 3.
		if (viewWidth / 240 > 2) {
			stroke = viewWidth / 240;
		}
		mBoxPaint.setStrokeWidth(stroke);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		// Scale from SDK image to view, e.g. a 640 px frame on a 1280 px view gives f_w = 2.0. A
		// zero imageWidth or imageHeight gives infinite scale.
		f_w = viewWidth / (float) imageWidth;
		f_h = viewHeight / (float) imageHeight;

		for (int i = 0; i < bodys.size(); i++) {

			tmp = bodys.get(i).getRect();

			// getRect is read as x, y, width, height; width scales by f_w and height by f_h.
			x = tmp[0] * f_w;
			y = tmp[1] * f_h;
			w = tmp[2] * f_w;
			h = tmp[3] * f_h;
			if (backCamera) {
				// Mirroring flips the left edge: x = 100, width 50, view 1280 gives 1280 - 100 -
				// 50 = 1130.
				x = viewWidth - x - w;
			}

			RectF rectf = new RectF(x, y, x + w, y + h);

			// Color resets each pass because one Paint is shared; tracked bodies draw red, others
			// blue.
			mBoxPaint.setColor(Color.BLUE);
			if (bodys.get(i).isTrack()) {
				mBoxPaint.setColor(Color.RED);
			}
			canvas.drawRect(rectf, mBoxPaint);
		}
		return "";
	}

	/**
	 * 画图片
	 * 
	 * @param bodys
	 *            人形
	 * @param canvas
	 *            画板
	 * @param imageWidth
	 *            SDK处理的图片的宽
	 * @param imageHeight
	 *            SDK处理的图片的高
	 * @param viewWidth
	 *            显示的空间的宽
	 * @param viewHeight
	 *            显示的空间的高
	 * @param backCamera
	 *            是否水平镜像 true:镜像 false:正常
	 * @return 空字符串
	 */
	public static String draw(Rect[] bodys, Canvas canvas, int imageWidth, int imageHeight,
			int viewWidth, int viewHeight, boolean backCamera) {
		Paint mBoxPaint;
		float x, y, h, w;
		float f_w = 0;
		float f_h = 0;
		int stroke = 3;
		mBoxPaint = new Paint();
		if (viewWidth / 240 > 2) {
			stroke = viewWidth / 240;
		}
		mBoxPaint.setStrokeWidth(stroke);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		f_w = viewWidth / (float) imageWidth;
		f_h = viewHeight / (float) imageHeight;
		Rect tmp;
		for (int i = 0; i < bodys.length; i++) {

			tmp = bodys[i];

			x = tmp.left * f_w;
			y = tmp.top * f_h;
			// Rect stores edges, so width and height come from right - left and bottom - top
			// before scaling.
			w = (tmp.right - tmp.left) * f_w;
			h = (tmp.bottom - tmp.top) * f_h;
			if (backCamera) {
				x = viewWidth - x - w;
			}

			RectF rectf = new RectF(x, y, x + w, y + h);

			mBoxPaint.setColor(Color.BLUE);
			canvas.drawRect(rectf, mBoxPaint);
		}
		return "";
	}

	/**
	 * 将bimap转换为BGRA字节数据，非ARGB_8888格式时返回null
	 */
	public static int[] getBGRAFromBitmap(Bitmap bitmap) {
		int[] bgra = null;
		int w, h, size;
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		// Pixel count, e.g. 640 x 480 = 307200 ints.
		size = w * h;
		if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
			bgra = new int[size];
			// Stride equals width, so rows pack without gaps; each int is a packed color from
			// Bitmap.getPixels.
			bitmap.getPixels(bgra, 0, w, 0, 0, w, h);
			return bgra;
		}
		return bgra;
	}
}
