package com.bralerix.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIO {
    private static final int BUFFER_SIZE = 8192;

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
        if (file == null || in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            prepareFile(file);
            out = new FileOutputStream(file, append);
            copy(in, out);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * True for an existing regular file that is not empty.
     */
    public static boolean isFileValid(File file) {
        return file != null && file.isFile() && file.length() > 0;
    }

    /**
     * Copies src to destPath, replacing what is there. Returns false if anything fails.
     */
    public static boolean copyFile(File src, String destPath) {
        if (src == null || destPath == null) {
            return false;
        }
        try {
            return writeStream(new File(destPath), new FileInputStream(src), false);
        } catch (IOException e) {
            return false;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            // ignored
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }
}
