package com.guo.android_extend.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the GL rendering library's CameraGLSurfaceView (com.guo.android_extend, not
 * served): a plain View with no GL that keeps the last frame it was given, and
 * calls the render listener before and after each frame.
 */
public class CameraGLSurfaceView extends View {

    public interface OnRenderListener {
        void onBeforeRender(CameraFrameData data);

        void onAfterRender(CameraFrameData data);
    }

    /** The renderer's drawing calls; it keeps the boxes it was last asked to draw. */
    public static class GLES2Render {
        public Rect[] lastRects;
        public int lastColor;

        public void draw_rect(Rect[] rects, int color, int strokeWidth) {
            lastRects = rects;
            lastColor = color;
        }
    }

    private final GLES2Render render = new GLES2Render();
    private OnRenderListener listener;
    private CameraFrameData lastFrame;

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVRMode(boolean vrMode) {
    }

    public void setOnRenderListener(OnRenderListener listener) {
        this.listener = listener;
    }

    public void setRenderConfig(int degree, int mirror) {
    }

    public void setAutoFitMax(boolean autoFitMax) {
    }

    public void setImageConfig(int width, int height, int format) {
    }

    public void setAspectRatio(int width, int height) {
    }

    public GLES2Render getGLES2Render() {
        return render;
    }

    public void requestRender(CameraFrameData data) {
        if (listener != null) {
            listener.onBeforeRender(data);
        }
        lastFrame = data;
        if (listener != null) {
            listener.onAfterRender(data);
        }
        postInvalidate();
    }

    public CameraFrameData getLastFrame() {
        return lastFrame;
    }
}
