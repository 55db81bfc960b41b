// Stand-in for Google Mobile Ads' AdListener: the ad lifecycle callbacks, all empty by default.
package com.google.android.gms.ads;

/** Told about an ad's lifecycle. */
public abstract class AdListener {

    /** An ad has loaded. */
    public void onAdLoaded() {
    }

    /** Loading failed with one of the AdRequest.ERROR_CODE_ values. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The user has left the app from the ad. */
    public void onAdLeftApplication() {
    }

    /** The user has closed the ad. */
    public void onAdClosed() {
    }

    /** The ad has opened an overlay. */
    public void onAdOpened() {
    }

    /** The user has clicked the ad. */
    public void onAdClicked() {
    }

    /** The ad has been shown. */
    public void onAdImpression() {
    }
}
