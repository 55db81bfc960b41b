// Stand-in for Google Mobile Ads' NativeAppInstallAd: a native ad promoting an app install.
package com.google.android.gms.ads.formats;

/**
 * An app-install native ad. b(), d(), e(), f() and k() are the names the app calls for
 * getHeadline, getBody, getIcon, getCallToAction and destroy.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    /** The headline (getHeadline()). */
    public abstract CharSequence b();

    /** The body text (getBody()). */
    public abstract CharSequence d();

    /** The app icon (getIcon()), or null. */
    public abstract NativeAd.Image e();

    /** The call-to-action text (getCallToAction()). */
    public abstract CharSequence f();

    /** Releases the ad (destroy()). */
    public abstract void k();

    /** Told when an app-install ad has loaded; a is the name the app overrides for onAppInstallAdLoaded. */
    public interface OnAppInstallAdLoadedListener {
        void a(NativeAppInstallAd ad);
    }
}
