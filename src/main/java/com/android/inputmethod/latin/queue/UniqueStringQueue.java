package com.android.inputmethod.latin.queue;

import java.io.File;

/*
 * Simple FIFO queue based on LinkedList.
 * T should be String. offer method will remove the old element.
 */
public class UniqueStringQueue extends DiskStringQueue {

    public UniqueStringQueue(int maxSize, File file) {
        super(maxSize, file);
    }

    @Override
    public synchronized void save() {
        super.save();
    }

    @Override
    public synchronized void load() {
        super.load();
    }

    /**
     * Removes every copy of s, then appends it as the newest entry: [a, b, c] plus a gives [b, c,
     * a].
     */
    public boolean addUnique(String s) {

        synchronized (this) {
            // remove repeat element if it was contained
            while (contains(s)) {
                remove(s);
            }
            // This calls the bounded offer of DiskQueue, not the override below, so there is no
            // recursion.
            return super.offer(s);
        }
    }

    @Override
    public boolean offer(String s) {
        return addUnique(s);
    }
}
