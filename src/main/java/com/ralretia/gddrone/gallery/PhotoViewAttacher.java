/*
 * Takes over an ImageView's touches and drives its image matrix from three matrices: base fits the
 * drawable into the view, supp holds the user's zoom and pan, and draw is their product set on the
 * view. Each touch goes to a tap detector and to a scale and drag detector, whose callbacks change
 * supp and apply again. update reads the view's current width and height, so it must be called
 * again once the drawable and the view size are known.
 */
package com.ralretia.gddrone.gallery;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralretia.gddrone.gallery.gestures.GestureDetector;
import com.ralretia.gddrone.gallery.gestures.OnGestureListener;
import com.ralretia.gddrone.gallery.gestures.ScaleGestureDetector;

/**
 * Pinch zoom and drag on an ImageView through its image matrix; a single tap on the photo reports
 * where, as fractions of the photo's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    /**
     * Zoom is kept between 1x and 3x of the fitted size.
     */
    private static final float MIN_SCALE = 1f, MAX_SCALE = 3f;

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        // The MATRIX scale type makes the view draw with setImageMatrix instead of its own
        // fitting.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        scaleDragDetector = new ScaleGestureDetector(imageView.getContext());
        scaleDragDetector.setOnGestureListener(this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // Taps outside the drawn photo, such as on letterbox bars, are ignored.
                        // For example, a tap at x=300 on a photo drawn from 100 to 500 reports
                        // (300-100)/400 = 0.5.
                        if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
                                    (e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }
                });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /** Fits the photo into the view again, as after it has loaded. */
    public void update() {
        Drawable d = imageView.getDrawable();
        suppMatrix.reset();
        baseMatrix.reset();
        // With no drawable, or one without a size, base stays the identity.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER keeps the aspect ratio and centers the photo: a 400x300 photo in an 800x800
            // view is scaled by 2 to 800x600, with 100 px left above and below.
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the photo's own bounds through the full matrix to find where it is drawn in view
        // coordinates.
        drawMatrix.mapRect(rect);
        return rect;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        // Reads the scale from supp alone, so 1 means the fitted size; this holds because only
        // scale and translate are ever applied to supp.
        return values[Matrix.MSCALE_X];
    }

    private void apply() {
        drawMatrix.set(baseMatrix);
        // postConcat applies supp after base, so zoom and pan act in view coordinates on the
        // fitted image.
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        scaleDragDetector.onTouchEvent(ev);
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this listener.
        if (v.getParent() != null) {
            // While zoomed in, the pager must not take the drag as a swipe.
            v.getParent().requestDisallowInterceptTouchEvent(scaleDragDetector.isScaling() || getScale() > MIN_SCALE);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Panning happens only when zoomed in; at 1x, drags do nothing.
        if (getScale() > MIN_SCALE) {
            suppMatrix.postTranslate(dx, dy);
            apply();
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Clamps the target scale. At 2.8x, a factor of 1.2 would give 3.36, so the target becomes
        // 3 and the applied factor is 3/2.8 ≈ 1.07, around the pinch focus.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, getScale() * scaleFactor));
        float factor = target / getScale();
        suppMatrix.postScale(factor, factor, focusX, focusY);
        apply();
    }
}
