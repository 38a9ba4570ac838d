package cn.quavovik.body;

/**
 * One detected body: its box as x, y, width, height, and whether it is the tracked one.
 */
public class Body {
    private final float[] rect;
    private final boolean track;

    public Body(float[] rect, boolean track) {
        // The array is kept as passed, so later changes by the caller show through getRect.
        this.rect = rect;
        this.track = track;
    }

    public float[] getRect() {
        return rect;
    }

    public boolean isTrack() {
        return track;
    }
}
