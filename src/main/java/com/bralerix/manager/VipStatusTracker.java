/*
 * Compares the cached VIP state with AdManager's purchase check and reports state changes through
 * TraceLogger and AnalyticsManager, keeping its progress in preferences. While VIP is valid, it
 * measures the time since the recorded subscription. That time drives a one-time try-free report
 * at 75 hours and a one-time grace-period report at 147 hours. When VIP turns invalid it reports
 * once and records the time, which reportValidVipIfNeeded later uses.
 */
package com.bralerix.manager;

import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.util2.PrefUtils;

import java.util.concurrent.TimeUnit;

/**
 * Tracker the VIP status.
 */
public class VipStatusTracker {

    /**
     * Analytics keys are built by concatenation, so "try_free_vip" + "_" + "check" gives
     * "try_free_vip_check".
     */
    private static final String tryFreeVipKey = "try_free_vip"
            .concat("_").concat("check");
    private static final String graceVipKey = "grace_period_vip"
            .concat("_").concat("check");
    private static final String invalidVipKey = "state_invalid_vip"
            .concat("_").concat("check");
    private static final String validVipKey = "state_valid_vip"
            .concat("_").concat("check");

    private static final long seventyFiveHours = TimeUnit.HOURS.toMillis(75L);
    private static final long oneHundredFortySevenHours = TimeUnit.HOURS.toMillis(147L);

    private static final long oneDay = TimeUnit.DAYS.toMillis(1L);


    /**
     * Check the VIP state and report changes.
     */
    public static void checkVipState() {
        boolean cacheState = PrefUtils.getBoolean(AppContext.getContext(), "pref_cache_sub_vip_state");
        boolean currentVip = AdManager.getInstance().isPurchaseCheckPassed();
        if (currentVip) {
            if (!cacheState) {
                PrefUtils.putBoolean(AppContext.getContext(), "pref_cache_sub_vip_state", true);
            }
            boolean tryFreeIsSent = PrefUtils.getBoolean(AppContext.getContext(), "pref_try_free_report");
            boolean gracePeriodIsSent = PrefUtils.getBoolean(AppContext.getContext(), "pref_grace_period_report");
            // Nothing more happens here once both reports are marked sent.
            if (!tryFreeIsSent || !gracePeriodIsSent) {
                long subTimeStamp = PrefUtils.getLong(AppContext.getContext(), "pref_sub_timestamp", 0);
                if (subTimeStamp > 0) {
                    long delta = System.currentTimeMillis() - subTimeStamp;
                    // At 147 hours or more, the grace report is sent once and VIP theme packages
                    // are deleted. The method then returns without touching the try-free flag.
                    if (delta >= oneHundredFortySevenHours) {
                        if (!gracePeriodIsSent) {
                            reportGracePeriod();
                            PrefUtils.putBoolean(AppContext.getContext(), "pref_grace_period_report", true);
                            VipThemeDb.getInstance().deleteAllThemePackages();
                        }
                        return;
                    } else if (delta >= seventyFiveHours && !tryFreeIsSent) {
                        // Between 75 and 147 hours, with try-free not yet sent, the report goes
                        // out and the flag below is set. Under 75 hours the method returns and
                        // checks again on a later call.
                        reportTryFree();
                    } else {
                        return;
                    }
                } else { // no subscription time recorded yet
                    // A first check with no timestamp starts the clock now and marks both reports
                    // sent, so a user first seen here gets neither report.
                    recordSubscriptionTime();
                    // Don't report grace period user.
                    PrefUtils.putBoolean(AppContext.getContext(), "pref_grace_period_report", true);
                }
                PrefUtils.putBoolean(AppContext.getContext(), "pref_try_free_report", true);
            }
        } else { // VIP is invalid
            // The invalid report is sent only on the change from valid to invalid, because the
            // cached state is cleared right after. VipTipManager still runs on every call while
            // VIP is invalid.
            if (cacheState) {
                // Vip is invalid report
                reportInvalidVip();
                PrefUtils.putBoolean(AppContext.getContext(), "pref_cache_sub_vip_state", false);
                PrefUtils.putLong(AppContext.getContext(), "pref_vip_invalid_timestamp", System.currentTimeMillis());
            }
            // check expire tips
            VipTipManager.checkInvalidVip();
        }
    }

    public static void recordSubscriptionTime() {
        PrefUtils.putLong(AppContext.getContext(), "pref_sub_timestamp", System.currentTimeMillis());
    }

    public static void reportValidVipIfNeeded() {
        // A positive invalid timestamp means VIP was lost at some point. The report then counts
        // whole days since that time, capped at 365 as in reportInvalidVip.
        long emojiExpiredTimeStamp = PrefUtils.getLong(AppContext.getContext(), "pref_vip_invalid_timestamp", 0);
        if (emojiExpiredTimeStamp > 0) {
            reportValidVip();
        }
    }

    private static void reportTryFree() {
        TraceLogger.logEventWithCategory(AppContext.getContext(), "try_free_vip", "check", "event");
        AnalyticsManager.getInstance().logEventWithFlags(tryFreeVipKey, 2);
    }

    private static void reportGracePeriod() {
        TraceLogger.logEventWithCategory(AppContext.getContext(), "grace_period_vip", "check", "event");
        AnalyticsManager.getInstance().logEventWithFlags(graceVipKey, 2);
    }
    /**
     * Report vip is expired.
     */
    private static void reportInvalidVip() {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        long subTimeStamp = PrefUtils.getLong(AppContext.getContext(), "pref_sub_timestamp", 0);
        // Counts whole days since subscription, capped at 365, so 10.5 days gives 10. With no
        // stored timestamp, the difference is the whole epoch time and reads as 365.
        long delta = (System.currentTimeMillis() - subTimeStamp) / oneDay;
        eventExtras.put("day", String.valueOf(Math.min(delta, 365L)));
        TraceLogger.logCategoryEventWithExtras(AppContext.getContext(),
                "state_invalid_vip", "check",
                "event", eventExtras);
        AnalyticsManager.getInstance().logEventWithFlags(invalidVipKey, eventExtras.getBundle(),
                2);
    }

    /**
     * Report vip is valid again after it had become invalid.
     */
    private static void reportValidVip() {
        EventTracker.EventExtras eventExtras = EventTracker.newExtra();
        long invalidTimeStamp = PrefUtils.getLong(AppContext.getContext(), "pref_vip_invalid_timestamp", 0);
        long delta = (System.currentTimeMillis() - invalidTimeStamp) / oneDay;
        eventExtras.put("day", String.valueOf(Math.min(delta, 365L)));
        TraceLogger.logCategoryEventWithExtras(AppContext.getContext(),
                "state_valid_vip", "check",
                "event", eventExtras);
        AnalyticsManager.getInstance().logEventWithFlags(validVipKey, eventExtras.getBundle(),
                2);
    }
}
