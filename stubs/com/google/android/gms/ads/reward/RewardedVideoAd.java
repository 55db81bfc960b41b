// Stand-in for Google Mobile Ads' RewardedVideoAd: there is no ad server, so a rewarded video never loads.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * The rewarded video of one context. No ad server is reached: each load tells the listener, on
 * the main thread, that the request had no fill, so isLoaded stays false and show has nothing
 * to show.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;

    /** The video of this context (MobileAds.getRewardedVideoAdInstance). */
    public RewardedVideoAd(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /** Requests a video for the ad unit; the answer is always ERROR_CODE_NO_FILL. */
    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RewardedVideoAdListener l = listener;
                if (l != null) {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether a video is ready; never, since none is delivered. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded video; with none loaded there is nothing to show. */
    public void show() {
    }
}
