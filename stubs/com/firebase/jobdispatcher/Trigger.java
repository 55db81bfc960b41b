// Stand-in for Firebase JobDispatcher's Trigger: the time window in which a job may run.
package com.firebase.jobdispatcher;

/** A window, in seconds from scheduling, within which the job should run. */
public final class Trigger {
    private final int windowStart;
    private final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    /** Runs the job no sooner than windowStart and no later than windowEnd seconds from now. */
    public static Trigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("bad window " + windowStart + ".." + windowEnd);
        }
        return new Trigger(windowStart, windowEnd);
    }

}
