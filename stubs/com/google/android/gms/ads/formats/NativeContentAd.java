// Stand-in for Google Mobile Ads' NativeContentAd: a native ad showing content.
package com.google.android.gms.ads.formats;

/** A content native ad. */
public abstract class NativeContentAd extends NativeAd {

    /** The headline. */
    public abstract CharSequence getHeadline();

    /** The body text. */
    public abstract CharSequence getBody();

    /** The advertiser's logo, or null. */
    public abstract NativeAd.Image getLogo();

    /** The call-to-action text. */
    public abstract CharSequence getCallToAction();

    /** Releases the ad. */
    public abstract void destroy();

    /** Told when a content ad has loaded. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
