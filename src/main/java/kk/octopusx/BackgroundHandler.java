/*
 * Runs posted tasks one at a time, in the order they are posted, on a single background thread
 * that all callers share and that starts on the first post.
 */
package kk.octopusx;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler {

    private static Handler handler;

    public static void post(Runnable runnable) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("Background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(runnable);
    }
}
