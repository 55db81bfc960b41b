/*
 * Stores a timestamp per preference key and reports whether more than the interval, one day by
 * default, has passed since the last mark; an unset key reads 0, so it counts as expired until
 * markUpdated runs.
 */
package com.bralerix.manager;

import com.bralerix.application.AppContext;
import com.bralerix.util2.PrefUtils;

import java.util.concurrent.TimeUnit;

public class IntervalTimer {

    protected static final long DEFAULT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    protected long interval;
    protected long lastTimestamp;

    protected String key = "";

    public IntervalTimer(String key) {
        interval = DEFAULT_INTERVAL;
        this.key = key;
        lastTimestamp = PrefUtils.getLong(AppContext.getContext(), key, 0L);
    }

    public boolean isExpired() {
        // The comparison is strict, so exactly one interval after the mark is not yet expired.
        return System.currentTimeMillis() - lastTimestamp > interval;
    }

    public void markUpdated() {
        lastTimestamp = System.currentTimeMillis();
        PrefUtils.putLong(AppContext.getContext(), key, lastTimestamp);
    }

}
