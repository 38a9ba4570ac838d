/*
 * Writes a Bitmap to a file as JPEG at the given quality, and closes the stream even when
 * compressing or flushing throws.
 */
package cn.evnenex.cameraboardlib.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static void saveBitmapToJPG(Bitmap bitmap, File file, int quality) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
