/*
 * Ad listener that logs load events under a truncated tag when verbose logging is on, and updates
 * load tracking. The constructor records a start time and sorts the unit id into one of three
 * cases, and the load or failure callbacks then undo or report that state. Type 0 turns
 * TrackerSwitch on and back off, type 1 reports the fill duration on load, and any other id sets
 * its FlagStore flag to true and later false. Only onAdLoaded is forwarded to the optional
 * delegate.
 */
package com.bralerix.nativead;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.bralerix.analytics.FillDurationTracker;
import com.bralerix.analytics.FlagStore;
import com.bralerix.analytics.TrackerSwitch;
import com.bralerix.util2.LogUtil;

public class DefaultAdListener extends AdListener {
    private static final String LOG_TAG = LogUtil.truncateTag("AdmobAdListener");

    /**
     * Used only in log lines.
     */
    private String layoutLabel;
    private String adUnitId;
    private AdListener delegate;

    /**
     * The callbacks act on it only when it differs from the -1 initial value.
     */
    private long loadStartTime = -1;

    public DefaultAdListener(String layoutLabel, String adUnitId) {
        this(layoutLabel, adUnitId, null);
    }

    public DefaultAdListener(String layoutLabel, String adUnitId, AdListener delegate) {
        this.layoutLabel = layoutLabel;
        this.adUnitId = adUnitId;
        this.delegate = delegate;

        loadStartTime = FillDurationTracker.getInstance().now();
        // 0 and 1 mark the two tracked ad units, matched by hash code and value
        int unitType;
        // The hash code is compared first and equals confirms the match, since different strings
        // can share a hash code; an id matching neither check yields -1.
        int hashCode = adUnitId.hashCode();
        if (hashCode != 1588466439) {
            if (hashCode == 2078996328 && adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
                unitType = 0;
            } else {
                unitType = -1;
            }
        } else if (adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
            unitType = 1;
        } else {
            unitType = -1;
        }
        // Type 0 enables TrackerSwitch for the load, type 1 does nothing at start, and any other
        // id gets its FlagStore flag set to true until a load callback clears it.
        switch (unitType) {
            case 0:
                TrackerSwitch.getInstance().setEnabled(true);
                break;
            case 1:
                break;
            default:
                FlagStore.getInstance().setFlag(adUnitId, true);
                break;
        }

        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " " + adUnitId + " start load");
        }
    }

    @Override
    public void onAdLoaded() {
        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " " + adUnitId + " ad has been loaded");
        }
        if (delegate != null) {
            // The delegate runs before the tracking updates below.
            delegate.onAdLoaded();
        }
        // Repeats the constructor's classification to choose the matching cleanup.
        int unitType = -1;
        int hashCode = adUnitId.hashCode();
        if (hashCode != 1588466439) {
            if (hashCode == 2078996328 && adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
                unitType = 0;
            }
        } else if (adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
            unitType = 1;
        }
        switch (unitType) {
            case 0:
                // Turns off the switch the constructor enabled.
                if (loadStartTime != -1) {
                    TrackerSwitch.getInstance().setEnabled(false);
                }
                break;
            case 1:
                if (loadStartTime != -1) {
                    // Reports the time elapsed since loadStartTime for this unit.
                    FillDurationTracker.getInstance().reportFillDuration(loadStartTime,
                            adUnitId);
                }
                break;
            default:
                // Clears the flag the constructor set.
                FlagStore.getInstance().setFlag(adUnitId, false);
                break;
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String errorMsg;
        // Maps SDK error codes to names for the log; unlisted codes become UNKNOWN.
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMsg = "INTERNAL_ERROR";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMsg = "INVALID_REQUEST";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMsg = "NETWORK_ERROR";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMsg = "NO_FILL";
                break;
            default:
                errorMsg = "UNKNOWN";
                break;
        }
        int unitType = -1;
        int hashCode = adUnitId.hashCode();
        if (hashCode != 1588466439) {
            if (hashCode == 2078996328 && adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
                unitType = 0;
            }
        } else if (adUnitId.equals("ca-app-pub-3940256099942544/1033173712")) {
            unitType = 1;
        }
        // Mirrors onAdLoaded, except type 1 reports nothing and the delegate is not called.
        switch (unitType) {
            case 0:
                if (loadStartTime != -1) {
                    TrackerSwitch.getInstance().setEnabled(false);
                }
                break;
            case 1:
                break;
            default:
                FlagStore.getInstance().setFlag(adUnitId, false);
                break;
        }
        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " FailedToLoad! errorMsg: " + errorMsg);
        }
    }

    @Override
    public void onAdClosed() {
        // The remaining callbacks call super and only log.
        super.onAdClosed();
        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " ad has been closed");
        }
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " ad has been clicked");
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        if (LogUtil.isVerboseLoggable(LOG_TAG)) {
            Log.e(LOG_TAG, "layout: " + layoutLabel + " ad has been shown");
        }
    }
}
