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
	 * @param iw
	 *            SDK处理的图片的宽
	 * @param ih
	 *            SDK处理的图片的高
	 * @param ie
	 *            显示的空间的宽
	 * @param ie_h
	 *            显示的空间的高
	 * @param backCamera
	 *            是否水平镜像 true:镜像 false:正常
	 * @return 空字符串
	 */
	public static String draw(List<Body> bodys, Canvas canvas, int iw, int ih,
			int ie, int ie_h, boolean backCamera) {
		Paint mBoxPaint;
		float[] tmp;
		float x, y, h, w;
		float f_w = 0;
		float f_h = 0;
		int stroke = 3;
		mBoxPaint = new Paint();
		// Stroke grows with display width only above 719 px: 960 wide gives 960/240 = 4, while 480
		// stays at 3.
		if (ie / 240 > 2) {
			stroke = ie / 240;
		}
		mBoxPaint.setStrokeWidth(stroke);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		// Scale from SDK image to view, e.g. a 640 px frame on a 1280 px view gives f_w = 2.0. A
		// zero iw or ih gives infinite scale.
		f_w = ie / (float) iw;
		f_h = ie_h / (float) ih;

		for (int i = 0; i < bodys.size(); i++) {

			tmp = bodys.get(i).getRect();

			// getRect is read as x, y, width, height; width scales by f_w and height by f_h
			// despite the names h and w.
			x = tmp[0] * f_w;
			y = tmp[1] * f_h;
			h = tmp[2] * f_w;
			w = tmp[3] * f_h;
			if (backCamera) {
				// Mirroring flips the left edge: x = 100, width 50, view 1280 gives 1280 - 100 -
				// 50 = 1130.
				x = ie - x - h;
			}

			RectF rectf = new RectF(x, y, x + h, y + w);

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
	 * @param iw
	 *            SDK处理的图片的宽
	 * @param ih
	 *            SDK处理的图片的高
	 * @param ie
	 *            显示的空间的宽
	 * @param ie_h
	 *            显示的空间的高
	 * @param backCamera
	 *            是否水平镜像 true:镜像 false:正常
	 * @return 空字符串
	 */
	public static String draw(Rect[] bodys, Canvas canvas, int iw, int ih,
			int ie, int ie_h, boolean backCamera) {
		Paint mBoxPaint;
		float x, y, h, w;
		float f_w = 0;
		float f_h = 0;
		int stroke = 3;
		mBoxPaint = new Paint();
		if (ie / 240 > 2) {
			stroke = ie / 240;
		}
		mBoxPaint.setStrokeWidth(stroke);
		mBoxPaint.setStyle(Paint.Style.STROKE);
		f_w = ie / (float) iw;
		f_h = ie_h / (float) ih;
		Rect tmp;
		for (int i = 0; i < bodys.length; i++) {

			tmp = bodys[i];

			x = tmp.left * f_w;
			y = tmp.top * f_h;
			// Rect stores edges, so width and height come from right - left and bottom - top
			// before scaling.
			h = (tmp.right - tmp.left) * f_w;
			w = (tmp.bottom - tmp.top) * f_h;
			if (backCamera) {
				x = ie - x - h;
			}

			RectF rectf = new RectF(x, y, x + h, y + w);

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
