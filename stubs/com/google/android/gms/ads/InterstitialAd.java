// Stand-in for Google Mobile Ads' InterstitialAd: there is no ad server, so an interstitial never loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad for one ad unit. a(AdListener), a(String), a(AdRequest) and a() are the names
 * the app calls for setAdListener, setAdUnitId, loadAd and show. No ad server is reached: a load
 * tells the listener, on the main thread, that the request had no fill, and show has nothing to
 * show.
 */
public class InterstitialAd {
    private AdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    /** Sets the lifecycle listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Sets the ad unit. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Requests an ad; the answer is always ERROR_CODE_NO_FILL. */
    public void loadAd(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l != null) {
                    l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Shows the loaded ad; none is ever loaded, so nothing is shown. */
    public void show() {
    }
}
