/*
 * Runs Callables on a shared pool of two threads and returns a Play services Task for each result,
 * so at most two submitted jobs run at once and the rest wait in the queue. The pool is created on
 * first use while holding the class lock.
 */
package com.bralerix.manager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static Executor executor;

    public static <TResult> Task<TResult> runAsync(Callable<TResult> callable) {
        return Tasks.call(getExecutor(), callable);
    }

    public static Executor getExecutor() {
        synchronized (TaskExecutor.class) {
            if (executor == null) {
                synchronized (TaskExecutor.class) {
                    executor = Executors.newFixedThreadPool(2);
                }
            }
        }
        return executor;
    }
}
