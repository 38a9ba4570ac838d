/*
 * Takes raw touch events, reports whether a scale gesture is in progress, and passes recognized
 * gestures to one settable listener.
 */
package com.ralretia.gddrone.gallery.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
