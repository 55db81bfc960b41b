package com.bralerix.util;

import android.content.Context;

import com.bralerix.util2.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileIO {
    /**
     * Makes sure the parent directory and the file itself exist, so the file can be written.
     */
    public static void prepareFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs() && !parent.exists()) {
            throw new IOException("cannot create directory " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("cannot create file " + file);
        }
    }

    /**
     * Directory for images handed to other apps: "share" under the app's external files dir, or
     * under its internal files dir when there is no external storage. Null if it cannot be made.
     */
    public static String getShareDirPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, "share");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    /**
     * Copies the stream into file, appending or replacing, and closes the stream. Returns false if
     * anything fails.
     */
    public static boolean writeStream(File file, InputStream in, boolean append) {
        return FileUtils.writeStream(file, in, append);
    }

    /**
     * True for an existing regular file that is not empty.
     */
    public static boolean isFileValid(File file) {
        return FileUtils.isFileValid(file);
    }

    /**
     * Copies src to destPath, replacing what is there. Returns false if anything fails.
     */
    public static boolean copyFile(File src, String destPath) {
        return FileUtils.copyFile(src, destPath);
    }

    public static void closeQuietly(Closeable closeable) {
        FileUtils.closeQuietly(closeable);
    }
}
