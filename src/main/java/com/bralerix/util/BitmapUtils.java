/*
 * Writes a Bitmap to a file in a given compression format and reports the result either as the
 * File or as a boolean. Both writers call FileIO.prepareFile before opening the stream, and
 * neither lets an exception escape.
 */
package com.bralerix.util;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BitmapUtils {
    private static final String TAG = com.bralerix.util2.LogUtil.truncateTag("BitmapUtils");

    /**
     * Returns the output file on success. Returns null if any Throwable occurs while preparing,
     * opening, compressing or flushing; the boolean result of compress is not checked.
     */
    public static File saveBitmap(Bitmap bitmap, File output, Bitmap.CompressFormat format, int quality) {
        OutputStream os = null;
        try {
            FileIO.prepareFile(output);
            os = new FileOutputStream(output);
            bitmap.compress(format, quality, os);
            os.flush();
        } catch (Throwable t) {
            // On OutOfMemoryError a GC is requested before giving up, and the stream is closed if
            // it had been opened.
            if (t instanceof OutOfMemoryError) {
                System.gc();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return null;
        }
        // Reached only on success, so os is non-null here. A close failure is printed, but the
        // file is still returned.
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns false for a null bitmap or an empty path, true once compress returns (its result is
     * ignored), and false on any Throwable. The finally block closes the stream on every path,
     * including when it was never opened.
     */
    public static boolean saveAsPng(Bitmap bitmap, String output) {
        if (bitmap == null || TextUtils.isEmpty(output)) {
            return false;
        }
        FileOutputStream closeable = null;
        try {
            File outputFile = new File(output);
            FileIO.prepareFile(outputFile);
            closeable = new FileOutputStream(outputFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, closeable);
            return true;
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                System.gc();
            }
            return false;
        } finally {
            closeQuietly(closeable);
        }
    }
}
