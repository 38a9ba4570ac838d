/*
 * Holds a frame's video bytes and a second byte block through plain get and set methods, plus four
 * public int fields that callers read and write directly.
 */
package cn.evnenex.cameraboardlib.bean;

/**
 * One video frame being put together from its UDP packets.
 */
public class Vdata {
    private byte[] mcuData;
    /**
     * TcpSocket sets this to the bytes that follow the five-byte header of each type-0x03 frame.
     */
    private byte[] videoData;
    public int totalPackage;
    public int reciverPackeNum;
    public int recivePackeLen;
    public int timeStamp;

    public byte[] getMcuData() {
        return mcuData;
    }

    public void setMcuData(byte[] mcuData) {
        this.mcuData = mcuData;
    }

    public byte[] getVideoData() {
        return videoData;
    }

    public void setVideoData(byte[] videoData) {
        this.videoData = videoData;
    }
}
