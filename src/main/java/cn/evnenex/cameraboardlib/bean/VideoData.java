package cn.evnenex.cameraboardlib.bean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shared queue of joined video frames: UdpSocket fills it, the decoder drains it. The list is
 * its own lock.
 */
public class VideoData {
    public static final List<Vdata> Videolist = Collections.synchronizedList(new ArrayList<Vdata>());
    public static final List<byte[]> audioArraryList = Collections.synchronizedList(new ArrayList<byte[]>());

    /**
     * Empties both queues, but each clear takes only its own list's lock, so the two are not
     * cleared as one step.
     */
    public static void clear() {
        Videolist.clear();
        audioArraryList.clear();
    }
}
