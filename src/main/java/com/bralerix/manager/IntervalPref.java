package com.bralerix.manager;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

/**
 * A daily task's last run time, kept in a preference: the task is due once a day has passed
 * since markDone, or when the clock was set back.
 */
class IntervalPref {

    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    private final String key;

    IntervalPref(String key) {
        this.key = key;
    }

    boolean isDue() {
        long last = PrefUtils.getLong(AppContext.getContext(), key, 0L);
        long now = System.currentTimeMillis();
        return now - last >= INTERVAL || now < last;
    }

    void markDone() {
        PrefUtils.putLong(AppContext.getContext(), key, System.currentTimeMillis());
    }
}
