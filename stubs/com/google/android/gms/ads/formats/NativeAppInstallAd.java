// Stand-in for Google Mobile Ads' NativeAppInstallAd: a native ad promoting an app install.
package com.google.android.gms.ads.formats;

/** An app-install native ad. */
public abstract class NativeAppInstallAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The app icon, or null. */
    public abstract NativeAd.Image getIcon();

    /** The call-to-action text. */
    public abstract CharSequence getCallToAction();

    /** Releases the ad. */
    public abstract void destroy();

    /** Told when an app-install ad has loaded. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
