// Stand-in for Firebase JobDispatcher's FirebaseJobDispatcher: keeps scheduled jobs by tag, with no Play Services driver to run them.
package com.firebase.jobdispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Schedules and cancels jobs by tag. The real dispatcher hands jobs to Google Play services; with
 * no such driver here the jobs are only kept, so a caller can see what is pending. a() and b(Job)
 * are the names the app calls for newJobBuilder() and mustSchedule(Job).
 */
public class FirebaseJobDispatcher {
    private final Map<String, Job> scheduled = new LinkedHashMap<>();

    /** A builder for a new job (newJobBuilder()). */
    public Job.Builder a() {
        return new Job.Builder();
    }

    /**
     * Schedules the job (mustSchedule). A job whose tag is already scheduled replaces it only when
     * it asks to replace the current one.
     */
    public synchronized void b(Job job) {
        if (scheduled.containsKey(job.e()) && !job.shouldReplaceCurrent()) {
            return;
        }
        scheduled.put(job.e(), job);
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
