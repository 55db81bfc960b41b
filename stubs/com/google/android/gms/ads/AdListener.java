// Stand-in for Google Mobile Ads' AdListener: the ad lifecycle callbacks, all empty by default.
package com.google.android.gms.ads;

/**
 * Told about an ad's lifecycle. a() to f() are the names the app overrides for onAdLoaded and the
 * other lifecycle events; only onAdFailedToLoad keeps its own name.
 */
public abstract class AdListener {

    /** An ad has loaded (onAdLoaded). */
    public void a() {
    }

    /** Loading failed with one of the AdRequest.ERROR_CODE_ values. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The user has left the app from the ad (onAdLeftApplication). */
    public void b() {
    }

    /** The user has closed the ad (onAdClosed). */
    public void c() {
    }

    /** The ad has opened an overlay (onAdOpened). */
    public void d() {
    }

    /** The user has clicked the ad (onAdClicked). */
    public void e() {
    }

    /** The ad has been shown (onAdImpression). */
    public void f() {
    }
}
