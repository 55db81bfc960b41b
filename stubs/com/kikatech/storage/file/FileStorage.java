// Stand-in for the maker's file storage library: one string value kept in one file.
package com.kikatech.storage.file;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Keeps a UTF-8 string in a file; a write replaces the whole file. */
public class FileStorage {
    private static final String TAG = "FileStorage";

    private final File file;

    public FileStorage(File file) {
        this.file = file;
    }

    /**
     * Replaces the stored value. It is written to a temporary file first and renamed over the old
     * one, so a failed write keeps the old value; failures are logged.
     */
    public void write(String value) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(value.getBytes(StandardCharsets.UTF_8));
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot rename " + tmp + " to " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "write failed: " + file, e);
            tmp.delete();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The stored value, or null if nothing is stored or the file cannot be read. */
    public String read() {
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "read failed: " + file, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** When the value was last written, in ms since the epoch; 0 if nothing is stored. */
    public long getLastModifiedTime() {
        return file.lastModified();
    }
}
