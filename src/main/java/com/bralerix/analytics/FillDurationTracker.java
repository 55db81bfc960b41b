/*
 * Reports the elapsed wall-clock time from a caller-supplied start to now as a trace event,
 * through one lazily created shared instance.
 */
package com.bralerix.analytics;

import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;

public class FillDurationTracker {
    private static FillDurationTracker sInstance;
    private final long startTime;

    public FillDurationTracker() {
        startTime = -1L;
    }

    public static FillDurationTracker getInstance() {
        if (sInstance == null) {
            synchronized (FillDurationTracker.class) {
                if (sInstance == null) {
                    sInstance = new FillDurationTracker();
                }
            }
        }
        return sInstance;
    }

    /**
     * startTime should come from now(), which reads the same clock: a start of 1,000 and a current
     * time of 1,750 send time "750". A zero or negative duration, for example after a clock
     * change, sends nothing.
     */
    public void reportFillDuration(long startTime, String unitId) {
        long duration = System.currentTimeMillis() - startTime;
        if (duration > 0) {
            EventTracker.EventExtras extra = EventTracker.newExtra();
            extra.put("time", String.valueOf(duration));
            extra.put("unitId", unitId);
            TraceLogger.sendEvent(AppContext.getContext(), "ADopenself_fillingduration", "time", "time", extra);
        }
    }

    public long now() {
        return System.currentTimeMillis();
    }
}
