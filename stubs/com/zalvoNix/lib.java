package com.zalvoNix;

import android.view.Surface;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Stand-in for the native video library behind com.zalvoNix, which is not served: H.264 is decoded
 * by jcodec's pure-Java decoder into NV21, snapshots are written as JPEG by ImageIO, and recordings
 * are the received H.264 muxed into MP4 by jcodec. The OpenGL renderer calls only keep the size.
 */
public class lib {
    public static String tag = "zalvoNix";

    private static int renderWidth, renderHeight;
    private static int width, height;
    private static H264Decoder decoder;
    private static byte[] lastNv21;
    private static int lastWidth, lastHeight;

    private static SeekableByteChannel recChannel;
    private static MP4Muxer recMuxer;
    private static MuxerTrack recTrack;
    private static long recFrameNo;

    public static void jopenglInit(Surface surface, int w, int h) {
        renderWidth = w;
        renderHeight = h;
    }

    public static void jopengl_Resize(int w, int h) {
        renderWidth = w;
        renderHeight = h;
    }

    public static synchronized void jvideo_decode_init(int type, int w, int h) {
        width = w;
        height = h;
        decoder = new H264Decoder();
    }

    /** Decodes one access unit; returns the NV21 size of the picture, or 0 when none came out. */
    public static int jvideo_decode_frame(byte[] data, int len) {
        return jvideo_decode_frame_with_nv21(data, len, 0, null);
    }

    public static synchronized int jvideo_decode_frame_with_nv21(byte[] data, int len, int flag, byte[] nv21) {
        if (decoder == null) {
            return 0;
        }
        record(data, len);
        Picture pic;
        try {
            Picture buf = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J);
            pic = decoder.decodeFrame(ByteBuffer.wrap(data, 0, len), buf.getData());
        } catch (RuntimeException e) {
            return 0;
        }
        if (pic == null) {
            return 0;
        }
        byte[] out = new byte[width * height * 3 / 2];
        toNv21(pic, out);
        lastNv21 = out;
        lastWidth = width;
        lastHeight = height;
        if (nv21 != null) {
            System.arraycopy(out, 0, nv21, 0, Math.min(out.length, nv21.length));
        }
        return out.length;
    }

    /** jcodec keeps samples as value - 128; NV21 is the Y plane, then V and U interleaved. */
    private static void toNv21(Picture pic, byte[] out) {
        byte[][] planes = pic.getData();
        int yStride = pic.getPlaneWidth(0), cStride = pic.getPlaneWidth(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = (byte) (planes[0][y * yStride + x] + 128);
            }
        }
        int base = width * height;
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                out[base + y * width + 2 * x] = (byte) (planes[2][y * cStride + x] + 128);
                out[base + y * width + 2 * x + 1] = (byte) (planes[1][y * cStride + x] + 128);
            }
        }
    }

    /** Writes the last decoded picture as a JPEG, scaled to nWidth when it differs. */
    public static synchronized void jlocal_SnapShot(String path, int nWidth) {
        if (lastNv21 == null) {
            return;
        }
        int w = lastWidth, h = lastHeight;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int yy = lastNv21[y * w + x] & 0xFF;
                int c = w * h + (y / 2) * w + (x & ~1);
                int v = (lastNv21[c] & 0xFF) - 128, u = (lastNv21[c + 1] & 0xFF) - 128;
                int r = clamp(yy + 1.402 * v), g = clamp(yy - 0.344 * u - 0.714 * v), b = clamp(yy + 1.772 * u);
                img.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        if (nWidth > 0 && nWidth != w) {
            BufferedImage scaled = new BufferedImage(nWidth, h * nWidth / w, BufferedImage.TYPE_INT_RGB);
            scaled.getGraphics().drawImage(img, 0, 0, scaled.getWidth(), scaled.getHeight(), null);
            img = scaled;
        }
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            ImageIO.write(img, "jpg", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static int clamp(double v) {
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }

    /** Starts an MP4 at path; the H.264 decoded from the next key frame on goes into it. */
    public static synchronized void jlocal_StartRec(String path, int seconds) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            recChannel = NIOUtils.writableChannel(file);
            recMuxer = MP4Muxer.createMP4MuxerToChannel(recChannel);
            recTrack = null;
            recFrameNo = 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void record(byte[] data, int len) {
        if (recMuxer == null) {
            return;
        }
        boolean key = len > 4 && ((data[4] & 0x1f) == 7 || (data[4] & 0x1f) == 5);
        if (recTrack == null) {
            if (!key) {
                return;
            }
            recTrack = recMuxer.addVideoTrack(Codec.H264,
                    VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
        }
        ByteBuffer copy = ByteBuffer.allocate(len);
        copy.put(data, 0, len).flip();
        try {
            recTrack.addFrame(Packet.createPacket(copy, recFrameNo, 25, 1, recFrameNo,
                    key ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
            recFrameNo++;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void jlocal_StopRec() {
        if (recMuxer == null) {
            return;
        }
        try {
            if (recTrack != null) {
                recMuxer.finish();
            }
            recChannel.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recMuxer = null;
        recTrack = null;
    }
}
