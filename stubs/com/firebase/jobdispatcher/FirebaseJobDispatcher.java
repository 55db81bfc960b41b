// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: keeps scheduled jobs by tag, with no Play Services driver to run them.
package com.firebase.jobdispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schedules and cancels jobs by tag. The real dispatcher hands jobs to Google Play services; with
 * no such driver here the jobs are only kept, so a caller can see what is pending.
 */
public class FirebaseJobDispatcher {
    private final Map<String, Job> scheduled = new LinkedHashMap<>();

    /** A builder for a new job. */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Schedules the job. A job whose tag is already scheduled replaces it only when
     * it asks to replace the current one.
     */
    public synchronized void mustSchedule(Job job) {
        if (scheduled.containsKey(job.getTag()) && !job.shouldReplaceCurrent()) {
            return;
        }
        scheduled.put(job.getTag(), job);
    }

    /** Drops the scheduled job with this tag, if any. */
    public synchronized void cancel(String tag) {
        scheduled.remove(tag);
    }

    /** The scheduled job with this tag, or null. */
    public synchronized Job getScheduled(String tag) {
        return scheduled.get(tag);
    }

}
