/*
 * Converts between Java integers and byte sequences in both byte orders, and renders MD5 digests
 * as hex text. The methods share no state: readers take a whole array from index 0 or a buffer
 * plus offset, and writers return a new array or fill a caller's buffer at an offset. Either way
 * the array must hold enough bytes past the offset, or an exception follows. Paired methods
 * round-trip: intToBytes with byteToInt_HL, shortToByte_LH with byteToShort_HL, and
 * longlongToByte_LH with byteToLongLong_HL.
 */
package cn.evnenex.cameraboardlib.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Byte order helpers: toHH writes big-endian (high byte first), while the *_LH writers and the
 * *_HL readers are little-endian.
 */
public class FormatTransfer {
    /**
     * Tag for the log call in getMd5Value.
     */
    private static final String TAG = "FormatTransfer";
/**
     * 整型转为高字节在前的4位byte数缄
     * @param n 值
     * @return byte数缄
   */
    public static byte[] toHH(int n) {
        // e.g. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}.
        byte[] b = new byte[4];
        b[0] = (byte) (n >> 24 & 0xff);
        b[1] = (byte) (n >> 16 & 0xff);
        b[2] = (byte) (n >> 8 & 0xff);
        b[3] = (byte) (n & 0xff);
        return b;
   }

/**
     * 4位高字节在前的byte值转整形
     * @param b value
     * @return 值
     */
    public static int hBytesToInt(byte[] b) {
        int s = 0;
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        int s3 = 0;
        // Each byte is made unsigned by adding 256 when negative, then the running total is
        // multiplied by 256; e.g. {0x00, 0x00, 0x01, 0xFF} gives 1 * 256 + 255 = 511. int
        // multiplication wraps, so a first byte of 0x80 or more gives a negative value, and four
        // 0xFF bytes give -1.
        if (b[0] >= 0)
            s0 = s + b[0];
        else
            s0 = s + 256 + b[0];
        s0 = s0 * 256;
        if (b[1] >= 0)
            s1 = s0 + b[1];
        else
            s1 = s0 + 256 + b[1];
        s1 = s1 * 256;
        if (b[2] >= 0)
            s2 = s1 + b[2];
        else
            s2 = s1 + 256 + b[2];
        s2 = s2 * 256;
        if (b[3] >= 0)
            s3 = s2 + b[3];
        else
            s3 = s2 + 256 + b[3];

        return s3;
   }

/**
     * 2位高字节在前的数转为short值
     * @param b value
     * @return 值
     */
    public static short hBytesToShort(byte[] b) {
        int s = 0;
        int s0 = 0;
        int s1 = 0;
        if (b[0] >= 0)
            s0 = s + b[0];
        else
            s0 = s + 256 + b[0];
        s0 = s0 * 256;
        if (b[1] >= 0)
            s1 = s0 + b[1];
        else
            s1 = s0 + 256 + b[1];
        // s1 runs from 0 to 65535; the cast keeps the low 16 bits, so {0xFF, 0xFE} gives 65534 and
        // then -2.
        short result = (short) s1;
        return result;
   }
    /**
     * Same as hBytesToShort with b[1] as the high byte: {0x34, 0x12} gives 0x1234.
     */
    public static short lBytesToShort(byte[] b) {
        int s = 0;
        int s0 = 0;
        int s1 = 0;
        if (b[1] >= 0)
            s0 = s + b[1];
        else
            s0 = s + 256 + b[1];
        s0 = s0 * 256;
        if (b[0] >= 0)
            s1 = s0 + b[0];
        else
            s1 = s0 + 256 + b[0];
        short result = (short) s1;


        return result;
   }
    /**
     * Little-endian counterpart of hBytesToInt, starting from b[3]; only the first four bytes are
     * read.
     */
    public static int lBytesToInt(byte[] b) {
        int s = 0;
        int s0 = 0;
        int s1 = 0;
        int s2 = 0;
        int s3 = 0;
        if (b[3] >= 0)
            s0 = s + b[3];
        else
            s0 = s + 256 + b[3];
        s0 = s0 * 256;
        if (b[2] >= 0)
            s1 = s0 + b[2];
        else
            s1 = s0 + 256 + b[2];
        s1 = s1 * 256;
        if (b[1] >= 0)
            s2 = s1 + b[1];
        else
            s2 = s1 + 256 + b[1];
        s2 = s2 * 256;
        if (b[0] >= 0)
            s3 = s2 + b[0];
        else
            s3 = s2 + 256 + b[0];
        return s3;
   }
/**
     * @param n value
     * @return byte数缄
     */
    public static byte[] toHH(short n) {
        byte[] b = new byte[2];
        // n is sign-extended to int before shifting, but the mask keeps one byte: 0x1234 gives
        // {0x12, 0x34}.
        b[0] = (byte) (n >> 8 & 0xff);
        b[1] = (byte) (n & 0xff);
        return b;
   }
    public static void shortToByte_LH(short data, byte[] bbuf, int offset) {
        // Little-endian: 0x1234 writes 0x34 at offset, then 0x12.
        bbuf[offset + 0] = (byte) (data & 0xff); // byte 0
        bbuf[offset + 1] = (byte) ((data >> 8) & 0xff); // byte 1
   }

    public static short byteToShort_HL(byte[] bbuf, int offset) {
        // The & 0xFF on the low byte stops its sign extension from filling the high bits: {0xFF,
        // 0x00} gives 255, not -1.
        return (short) (((bbuf[offset + 1] << 8) & 0xFF00) | (bbuf[offset] & 0xFF));
   }

/**
     * Integer值转为 4字节,1,2,3,4
     */
    public static void intToBytes(int data, byte[] bbuf, int offset) {
        // Little-endian: 0x12345678 becomes 78 56 34 12 from offset onward.
        bbuf[offset + 0] = (byte) (data & 0xff); // byte 0
        bbuf[offset + 1] = (byte) ((data >> 8) & 0xff); // byte 1
        bbuf[offset + 2] = (byte) ((data >> 16) & 0xff); // byte 2
        bbuf[offset + 3] = (byte) ((data >> 24) & 0xff); // byte 3
   }

/**
     * 字节数组转换为整形
     */
    public static int byteToInt_HL(byte[] bbuf, int offset) {
        // Gives the same result as lEndianBytesToInt; each & 0xFF removes the sign extension a
        // byte gets when widened to int.
        return (((bbuf[offset + 3] & 0xFF) << 24) & 0xFF000000)
                | (((bbuf[offset + 2] & 0xFF) << 16) & 0x00FF0000)
                | (((bbuf[offset + 1] & 0xFF) << 8) & 0x0000FF00)
                | (bbuf[offset + 0] & 0xFF);
   }

    public static int bEndianBytesToInt(byte[] arr, int offset) {
        // Same value as hBytesToInt, but read from any offset.
        return (((arr[offset + 0] & 0xFF) << 24) & 0xFF000000)
                | (((arr[offset + 1] & 0xFF) << 16) & 0x00FF0000)
                | (((arr[offset + 2] & 0xFF) << 8) & 0x0000FF00)
                | (arr[offset + 3] & 0xFF);
   }

    public static int lEndianBytesToInt(byte[] arr, int offset) {
        return (((arr[offset + 3] & 0xFF) << 24) & 0xFF000000)
                | (((arr[offset + 2] & 0xFF) << 16) & 0x00FF0000)
                | (((arr[offset + 1] & 0xFF) << 8) & 0x0000FF00)
                | (arr[offset + 0] & 0xFF);
   }

    public static long bEndianBytesToLong2(byte[] bArray) {
        // Reads the first eight bytes, so an array shorter than that throws
        // BufferUnderflowException; matches bEndianBytesToLong(bArray, 0).
        return ByteBuffer.wrap(bArray).order(ByteOrder.BIG_ENDIAN).getLong();
    }
   public static long bEndianBytesToLong(byte[] arr, int offset) {
        // Each byte is cast to long before shifting, because an int shift by 56 would use only 56
        // mod 32 = 24.
        return (((long) (arr[offset + 0] & 0xFF) << 56) & 0xFF00000000000000L)
                | (((long) (arr[offset + 1] & 0xFF) << 48) & 0x00FF000000000000L)
                | (((long) (arr[offset + 2] & 0xFF) << 40) & 0x0000FF0000000000L)
                | (((long) (arr[offset + 3] & 0xFF) << 32) & 0x000000FF00000000L)
                | (((long) (arr[offset + 4] & 0xFF) << 24) & 0x00000000FF000000L)
                | (((long) (arr[offset + 5] & 0xFF) << 16) & 0x0000000000FF0000L)
                | (((long) (arr[offset + 6] & 0xFF) << 8) & 0x000000000000FF00L)
                | ((long) (arr[offset + 7] & 0xFF));

   }

    /**
     * Only the low 32 bits of data are written, so byteToLong_HL reads back data & 0xFFFFFFFF.
     */
    public static void longToByte_LH(long data, byte[] bbuf, int offset) {
        bbuf[offset + 0] = (byte) (data & 0xff); // byte 0
        bbuf[offset + 1] = (byte) ((data >> 8) & 0xff); // byte 1
        bbuf[offset + 2] = (byte) ((data >> 16) & 0xff); // byte 2
        bbuf[offset + 3] = (byte) ((data >> 24) & 0xff); // byte 3
    }

    public static long byteToLong_HL(byte[] bbuf, int offset) {
        // Reads bbuf[offset..offset+3] as an unsigned 32-bit value; the last term is shifted as a
        // long, so a byte 3 of 0x80 or above does not come out negative.
        return (bbuf[offset] & 0xFF) | (((bbuf[offset + 1] & 0xFF) << 8) & 0xFF00)
                | (((bbuf[offset + 2] & 0xFF) << 16) & 0xFF0000)
                | (((long) (bbuf[offset + 3] & 0xFF) << 24) & 0xFF000000L);
    }
    /**
     * Writes all eight bytes, the inverse of byteToLongLong_HL.
     */
    public static void longlongToByte_LH(long data, byte[] bbuf, int offset) {
        bbuf[offset + 0] = (byte) (data & 0xff); // byte 0
        bbuf[offset + 1] = (byte) ((data >> 8) & 0xff); // byte 1
        bbuf[offset + 2] = (byte) ((data >> 16) & 0xff); // byte 2
        bbuf[offset + 3] = (byte) ((data >> 24) & 0xff); // byte 3
        bbuf[offset + 4] = (byte) ((data >> 32) & 0xff); // byte 4
        bbuf[offset + 5] = (byte) ((data >> 40) & 0xff); // byte 5
        bbuf[offset + 6] = (byte) ((data >> 48) & 0xff); // byte 6
        bbuf[offset + 7] = (byte) ((data >> 56) & 0xff); // byte 7
    }
    public static long byteToLongLong_HL(byte[] bbuf, int offset) {
        // Reads bbuf[offset..offset+7], little-endian.
        return (bbuf[offset] & 0xFF) | (((bbuf[offset + 1] & 0xFF) << 8) & 0xFF00) | (((bbuf[offset + 2] & 0xFF) << 16) & 0xFF0000) |
                (((long)(bbuf[offset + 3] & 0xFF) << 24) & 0xFF000000L)|(((long)(bbuf[offset + 4] & 0xFF) << 32) & 0xFF00000000L) |
                (((long)(bbuf[offset + 5] & 0xFF) << 40) & 0xFF0000000000L)|(((long)(bbuf[offset + 6] & 0xFF) << 48) & 0xFF000000000000L) |
                (((long)(bbuf[offset + 7] & 0xFF) << 56) & 0xFF00000000000000L);
    }

    public static String getMd5Value(String sSecret) {
        try {
            MessageDigest bmd5 = MessageDigest.getInstance("MD5");
            ELog.i(TAG,"bmd5" + bmd5);

            // getBytes() uses the platform default charset, so a non-ASCII secret hashes to bytes
            // that depend on that charset.
            bmd5.update(sSecret.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            byte[] b = bmd5.digest();

            for (int offset = 0; offset < b.length; offset++) {
                // Each digest byte becomes two lowercase hex digits, with a leading 0 below 16:
                // 0x0A gives "0a", and -1 becomes 255 and then "ff". The 16-byte MD5 digest yields
                // 32 characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the stack trace is printed and the empty string is returned.
            e.printStackTrace();
        }
        return"";
   }

}
