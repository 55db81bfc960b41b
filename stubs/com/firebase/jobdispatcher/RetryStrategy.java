// Stand-in for Firebase JobDispatcher's RetryStrategy: how a failed job is retried.
package com.firebase.jobdispatcher;

/**
 * Back-off policy for retrying a job. a is the name the app reads for DEFAULT_EXPONENTIAL:
 * exponential back-off from 30 seconds up to an hour.
 */
public final class RetryStrategy {
    private static final int RETRY_POLICY_EXPONENTIAL = 1;

    /** Exponential back-off, 30 s initial, 3600 s at most (DEFAULT_EXPONENTIAL). */
    public static final RetryStrategy a = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    private final int policy;
    private final int initialBackoffSeconds;
    private final int maximumBackoffSeconds;

    private RetryStrategy(int policy, int initialBackoffSeconds, int maximumBackoffSeconds) {
        this.policy = policy;
        this.initialBackoffSeconds = initialBackoffSeconds;
        this.maximumBackoffSeconds = maximumBackoffSeconds;
    }
}
