// Stand-in for Google Mobile Ads' NativeContentAd: a native ad showing content.
package com.google.android.gms.ads.formats;

/**
 * A content native ad. b(), d(), e(), f() and i() are the names the app calls for getHeadline,
 * getBody, getLogo, getCallToAction and destroy.
 */
public abstract class NativeContentAd extends NativeAd {

    /** The headline (getHeadline()). */
    public abstract CharSequence b();

    /** The body text (getBody()). */
    public abstract CharSequence d();

    /** The advertiser's logo (getLogo()), or null. */
    public abstract NativeAd.Image e();

    /** The call-to-action text (getCallToAction()). */
    public abstract CharSequence f();

    /** Releases the ad (destroy()). */
    public abstract void i();

    /** Told when a content ad has loaded; a is the name the app overrides for onContentAdLoaded. */
    public interface OnContentAdLoadedListener {
        void a(NativeContentAd ad);
    }
}
