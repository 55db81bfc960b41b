/*
 * A LinkedList that can be saved to and restored from one file as a whole object, and whose offer
 * keeps at most maxSize elements by dropping the oldest. Only offer enforces the bound; add and
 * addAll inherited from LinkedList do not.
 */
package com.android.inputmethod.latin.queue;

import android.util.Log;

import com.bralerix.util2.FileUtils;

import java.io.File;
import java.util.LinkedList;

public class DiskQueue<T> extends LinkedList<T> {

    protected File file;
    protected int maxSize;

    private boolean logTiming = false;

    public DiskQueue(int maxSize, File file) {

        if (file == null)
            throw new RuntimeException("file can not be null !");

        if (maxSize <= 0)
            throw new RuntimeException("max size should not be zero or -n");

        this.maxSize = maxSize;
        this.file = file;
    }

    public void save() {

        long time1 = System.currentTimeMillis();
        FileUtils.writeObject(this, file);
        long time2 = System.currentTimeMillis();

        if (logTiming)
            Log.d("DiskQueue", "save time " + (time2 - time1));
    }

    public void load() {

        long time1 = System.currentTimeMillis();
        if (FileUtils.exists(file)) {
            // A missing file or a null or empty stored queue leaves the current contents as they
            // are; otherwise they are replaced.
            DiskQueue<T> queue = (DiskQueue<T>) FileUtils.readObject(file);
            if (queue != null && queue.size() > 0) {
                clear();
                addAll(queue);
            }
        }
        long time2 = System.currentTimeMillis();
        if (logTiming)
            Log.d("DiskQueue", "init time " + (time2 - time1));
    }

    @Override
    public boolean offer(T t) {

        // delete head to avoid out of max size
        while (size() >= maxSize) {
            poll();
        }

        return super.offer(t);
    }

    @Override
    public T poll() {
        return super.poll();
    }
}
