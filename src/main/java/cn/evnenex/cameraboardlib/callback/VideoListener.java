/*
 * Reports missing video, with type NOTCPVIDEO or NOUDPVIDEO naming the stream.
 */
package cn.evnenex.cameraboardlib.callback;

public interface VideoListener {
    int NOTCPVIDEO = 0;
    int NOUDPVIDEO = 1;

    void noVideoListener(int type);
}
