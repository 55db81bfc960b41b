/*
 * Provides one shared thread pool for background work, built when the class loads, and callers
 * submit Runnables to THREAD_POOL_EXECUTOR.
 */
package com.bralerix.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskExecutor {
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is cpuCount-1 clamped to 2..4 and the maximum is 2*cpuCount+1, so 8 CPUs give 4
     * core and 17 max threads. Extra threads start only once the 256-slot queue is full. Past the
     * maximum, the oldest queued task is dropped. The static block lets core threads expire after
     * 30 s idle.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(Math.max(2, Math.min(cpuCount - 1, 4)), (cpuCount * 2) + 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(256), new ThreadFactory() {

        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + this.threadNumber.getAndIncrement());
        }
    }, new ThreadPoolExecutor.DiscardOldestPolicy());

    static {
        ((ThreadPoolExecutor) THREAD_POOL_EXECUTOR).allowCoreThreadTimeOut(true);
    }
}
