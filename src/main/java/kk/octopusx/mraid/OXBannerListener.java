package kk.octopusx.mraid;

/**
 * Events of an OXCacheBannerView, delivered on the main thread.
 */
public interface OXBannerListener {
    void onAdLoaded();

    void onAdClicked();

    void onAdClosed();

    void onAdFailed(int code, String msg);
}
