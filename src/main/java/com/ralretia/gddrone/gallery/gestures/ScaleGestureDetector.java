/*
 * Turns a raw touch stream into pinch and drag callbacks on one listener. Every event goes to the
 * platform scale detector first. That detector reports each usable scale factor, with its focus
 * point, through onScale. For a single finger that is not pinching, the code tracks the pointer
 * from the down point; once the finger has moved at least the touch slop, each move reports its
 * offset from the last reported point through onDrag. Both paths call the listener without a null
 * check, so setOnGestureListener must come before the first gesture.
 */
package com.ralretia.gddrone.gallery.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * GestureDetector over Android's ScaleGestureDetector: pinches go to onScale, one-finger moves past
 * the touch slop to onDrag.
 */
public class ScaleGestureDetector implements GestureDetector {
    private final android.view.ScaleGestureDetector detector;
    private final float touchSlop;
    private OnGestureListener listener;
    /**
     * Point of the last ACTION_DOWN or last reported drag step; the next move's offset is measured
     * from here.
     */
    private float lastX, lastY;
    /**
     * Latches true at the first move past the slop and stays true until the next ACTION_DOWN, so
     * later small moves are still reported.
     */
    private boolean dragging;

    public ScaleGestureDetector(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        detector = new android.view.ScaleGestureDetector(context,
                new android.view.ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(android.view.ScaleGestureDetector d) {
                        float factor = d.getScaleFactor();
                        // Returning false tells the platform detector the event was not handled,
                        // so it keeps accumulating span and a later call carries the combined
                        // factor.
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                            return false;
                        }
                        listener.onScale(factor, d.getFocusX(), d.getFocusY());
                        return true;
                    }
                });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isScaling() {
        return detector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Feeding the platform detector before the drag checks lets isScaling() reflect this very
        // event, so a move that starts a pinch is not also reported as a drag.
        detector.onTouchEvent(ev);
        float x = ev.getX(), y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = x;
            lastY = y;
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getPointerCount() == 1 && !isScaling()) {
            float dx = x - lastX, dy = y - lastY;
            // Until the slop is passed, lastX/lastY still hold the down point, so this is the
            // total distance from the touch-down. With a slop of 8, a move of (6, 6) gives about
            // 8.49 and starts the drag.
            dragging = dragging || Math.sqrt(dx * dx + dy * dy) >= touchSlop;
            if (dragging) {
                listener.onDrag(dx, dy);
                // The anchor advances only while dragging, so sub-slop moves are not lost but
                // count toward the first reported offset.
                lastX = x;
                lastY = y;
            }
        }
        // Always claiming the event keeps the rest of the gesture coming to this detector.
        return true;
    }
}
