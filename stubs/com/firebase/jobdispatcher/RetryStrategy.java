// Stand-in for Firebase JobDispatcher's RetryStrategy: how a failed job is retried.
package com.firebase.jobdispatcher;

/** Back-off policy for retrying a job. */
public final class RetryStrategy {
    private static final int RETRY_POLICY_EXPONENTIAL = 1;

    /** Exponential back-off, 30 s initial, 3600 s at most. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int policy;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
