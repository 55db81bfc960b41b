// Stand-in for Firebase JobDispatcher's Job and Job.Builder: a description of work to run later.
package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * An immutable job description, built with {@link Builder}. It is also what the job is told
 * about itself when it runs.
 */
public final class Job implements JobParameters {
    private final Class<? extends JobService> service;
    private final String tag;
    private final boolean recurring;
    private final boolean replaceCurrent;
    private final Trigger trigger;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service;
        tag = builder.tag;
        recurring = builder.recurring;
        replaceCurrent = builder.replaceCurrent;
        trigger = builder.trigger;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints;
        extras = builder.extras;
    }

    boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Collects a job's settings. b(boolean), a(boolean), a(RetryStrategy) and j() are the names
     * the app calls for setRecurring, setReplaceCurrent, setRetryStrategy and build.
     */
    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private boolean replaceCurrent;
        private Trigger trigger;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints = new int[0];
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Whether the job runs again after each run. */
        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** Whether the job replaces a scheduled job with the same tag. */
        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** How the job is retried after failing. */
        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints.clone();
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /** Builds the job; service and tag are required. */
        public Job build() {
            if (service == null) {
                throw new IllegalStateException("a job needs a service");
            }
            if (tag == null || tag.isEmpty()) {
                throw new IllegalStateException("a job needs a tag");
            }
            return new Job(this);
        }
    }
}
