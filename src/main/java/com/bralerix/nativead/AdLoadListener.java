package com.bralerix.nativead;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.google.android.gms.ads.AdListener;

/**
 * Logs an ad's load, failure, open and click under its placement (event names "ad_loaded",
 * "ad_failed", "ad_opened", "ad_click" with the ad unit id), and passes every callback on to the
 * delegate when there is one.
 */
public class AdLoadListener extends AdListener {

    private final String placement;
    private final String adUnitId;
    private final AdListener delegate;

    public AdLoadListener(String placement, String adUnitId, AdListener delegate) {
        this.placement = placement;
        this.adUnitId = adUnitId;
        this.delegate = delegate;
    }

    private void log(String event, EventTracker.EventExtras extras) {
        TraceLogger.logEvent(AppContext.getContext(), placement, event, "tech", extras.put("unit", adUnitId));
    }

    /** Loaded. */
    @Override
    public void onAdLoaded() {
        log("ad_loaded", EventTracker.newExtra());
        if (delegate != null) {
            delegate.onAdLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        log("ad_failed", EventTracker.newExtra().put("code", String.valueOf(errorCode)));
        if (delegate != null) {
            delegate.onAdFailedToLoad(errorCode);
        }
    }

    /** Left the app. */
    @Override
    public void onAdLeftApplication() {
        if (delegate != null) {
            delegate.onAdLeftApplication();
        }
    }

    /** Closed. */
    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
    }

    /** Opened. */
    @Override
    public void onAdOpened() {
        log("ad_opened", EventTracker.newExtra());
        if (delegate != null) {
            delegate.onAdOpened();
        }
    }

    /** Clicked. */
    @Override
    public void onAdClicked() {
        log("ad_click", EventTracker.newExtra());
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    /** Shown. */
    @Override
    public void onAdImpression() {
        if (delegate != null) {
            delegate.onAdImpression();
        }
    }
}
