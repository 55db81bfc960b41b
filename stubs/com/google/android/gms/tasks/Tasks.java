// Stand-in for Play services Tasks' Tasks: runs a Callable on an Executor and gives back its Task.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Factory methods for tasks. */
public final class Tasks {

    private Tasks() {
    }

    /**
     * Runs the callable on the executor. The task completes with its return value, or fails with
     * the exception it throws.
     */
    public static <TResult> Task<TResult> call(Executor executor, final Callable<TResult> callable) {
        if (executor == null || callable == null) {
            throw new NullPointerException("executor and callable must not be null");
        }
        final Task<TResult> task = new Task<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TResult value;
                try {
                    value = callable.call();
                } catch (Exception e) {
                    task.setException(e);
                    return;
                } catch (Throwable t) {
                    task.setException(new RuntimeException(t));
                    return;
                }
                task.setResult(value);
            }
        });
        return task;
    }
}
