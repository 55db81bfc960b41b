/*
 * Replaces DiskQueue's object file with a plain text file of one string per line, keeping the
 * parent's size bound when reading back. A string that contains a line break comes back as
 * separate entries.
 */
package com.android.inputmethod.latin.queue;

import android.text.TextUtils;

import com.bralerix.util2.FileUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

/**
 * Disk queue of strings.
 * Format: one entry per line, new line as break. Empty entries are not written.
 */
public class DiskStringQueue extends DiskQueue<String> {

    public DiskStringQueue(int maxSize, File file) {
        super(maxSize, file);
    }

    @Override
    public void save() {

        long time1 = System.currentTimeMillis();
        DiskQueue<String> queue = new DiskQueue<>(maxSize, file);
        queue.addAll(this);
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            for (String url : queue) {
                if (!TextUtils.isEmpty(url)) {
                    // Bytes use the platform default charset; the file is truncated on open, so an
                    // empty queue writes an empty file, and write errors are swallowed.
                    bos.write((url + "\n").getBytes());
                }
            }
            bos.flush();
        } catch (Exception e) {

        } finally {
            if (bos != null)
                FileUtils.closeAll(new Closeable[]{bos});
        }

    }

    @Override
    public void load() {

        long time1 = System.currentTimeMillis();
        if (FileUtils.exists(file)) {

            // Lines pass through offer of a queue with the same maxSize, so only the last maxSize
            // lines survive: with maxSize 2 and lines a, b, c the result is b, c.
            DiskQueue<String> queue = new DiskQueue<>(maxSize, file);

            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = br.readLine()) != null) {
                    queue.offer(line);
                }
            } catch (Exception e) {
            } finally {
                if (fis != null)
                    FileUtils.closeAll(new Closeable[]{fis});
            }

            // An empty or unreadable file keeps the current contents instead of clearing them.
            if (queue.size() > 0) {
                clear();
                addAll(queue);
            }
        }
    }
}
