// Stand-in for the FanFull full-screen ad helper: no ad network is reachable, so every show fails.
package com.fanmodify;

import android.os.Handler;
import android.os.Looper;

/**
 * Shows full-screen ads. This stand-in has no ad to show: each request answers its listener's
 * onAdsFailed on the main thread.
 */
public class FanFull {
    private static final FanFull sharedInstance = new FanFull();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FanFull() {
    }

    public static FanFull getSharedInstance() {
        return sharedInstance;
    }

    public void showAds(final FanAdsListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsFailed();
            }
        });
    }

    public interface FanAdsListener {
        /** The ad was shown and closed by the user. */
        void onAdsClose();

        /** No ad could be shown. */
        void onAdsFailed();
    }
}
