package com.bralerix.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared executors that TaskChain steps run on: an unbounded pool for blocking io, a pool of
 * one thread per CPU for computation, one serial background thread, and the main thread.
 */
public class ExecutorProvider {

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final ExecutorService COMPUTATION =
            Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();
    private static Executor main;

    public static Executor io() {
        return IO;
    }

    public static Executor computation() {
        return COMPUTATION;
    }

    /** One thread, so work handed to it runs in the order it was given. */
    public static Executor background() {
        return BACKGROUND;
    }

    public static Executor getBackground() {
        return BACKGROUND;
    }

    /** The general purpose pool, the same as io(). */
    public static Executor getExecutor() {
        return IO;
    }

    public static Executor getDefaultExecutor() {
        return IO;
    }

    /** Posts to the main looper; work given on the main thread still runs later, never inline. */
    public static synchronized Executor main() {
        if (main == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            main = new Executor() {
                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            };
        }
        return main;
    }
}
