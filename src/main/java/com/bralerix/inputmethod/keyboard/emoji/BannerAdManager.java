/*
 * Prefetches one banner ad view for the emoji panel and later shows it. getBanner checks
 * eligibility, then returns the cached banner or starts loading a new one. takeBanner promotes a
 * loaded, unexpired cache to the shown banner. resetBanners and detachShownBanner remove views
 * from their parents, and trackSwitch reports whether a requested banner was ready. Most state is
 * in static fields shared by all callers, while the initialized flag belongs to the lazily made
 * singleton. A failed eligibility check sets bannerDirty, which makes takeBanner and trackSwitch
 * clear both banners.
 */
package com.bralerix.inputmethod.keyboard.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.datacollect.sdk.common.GaidStore;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.util2.PrefUtils;

import kk.octopusx.OXManager;
import kk.octopusx.OXRequest;
import kk.octopusx.mraid.OXBannerListener;
import kk.octopusx.mraid.OXCacheBannerView;

public class BannerAdManager {

    private static BannerAdManager instance;
    public static BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }
        return instance;
    }

    private final String logTag = BannerAdManager.class.getSimpleName();

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes. A cached banner older than this is released
     * instead of reused.
     */
    private static final long DELAY_EXPIRE = 30 * 60 * 1000;

    private boolean initialized;
    /**
     * The stored GAID value parsed as a number. When it is missing or not numeric, the current
     * time is used, which holds banners back for a day from initialization.
     */
    private static long installTime;
    /**
     * Becomes false once a utm source preference exists, and nothing here sets it back to true.
     */
    private static boolean organicUser = true;

    private static OXCacheBannerView cachedBanner;
    private static OXCacheBannerView shownBanner;

    /**
     * Wall-clock time at which the current cached banner began loading, or 0 when there is none.
     */
    private static long cachedBannerTime = 0;
    /**
     * True from loadAd until onAdLoaded or a matching onAdFailed.
     */
    private static boolean cachedBannerLoading;

    public static boolean bannerDirty = true; // true while banners are not allowed; cleared in getBanner
    /**
     * Set by a getBanner that passes eligibility, and cleared by takeBanner or trackSwitch, so
     * trackSwitch reports at most once per request.
     */
    public static boolean bannerRequested;
    private static boolean bannerReplaced;

    /**
     * Called only when a loaded cache has expired, hence the timeout event. It does nothing when
     * there is no cache.
     */
    private void releaseCachedBanner() {
        if (cachedBanner != null) {
            if (cachedBanner.getParent() != null) {
                ((ViewGroup) cachedBanner.getParent()).removeView(cachedBanner);
            }
            cachedBanner = null;
            cachedBannerTime = 0;
            cachedBannerLoading = false;

            TraceLogger.reportEvent(AppContext.get(), "emoji_bidde", "emoji_bidde_loadad_timeout", "item");
        }
    }

    /**
     * initialize can return without setting the flag, so each call retries it. While it keeps
     * returning early, every public entry point here gives up.
     */
    private boolean ensureInitialized(Context context) {
        if (!initialized) {
            initialize(context.getApplicationContext());
        }
        return initialized;
    }

    /**
     * Returns before setting initialized whenever shouldShowAds() is true, so a later call tries
     * again.
     */
    public void initialize(Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return;
        }

        initialized = true;
        String gaid = GaidStore.getGaid(context);
        if (!TextUtils.isEmpty(gaid)) {
            try {
                // The value is used as milliseconds. A non-numeric value throws
                // NumberFormatException, which is handled by using the current time.
                installTime = Long.parseLong(gaid);
            } catch (Exception e) {
                installTime = System.currentTimeMillis();
            }
        } else {
            installTime = System.currentTimeMillis();
        }

        if (!TextUtils.isEmpty(PrefUtils.getString(context, "pref_utm_source"))) {
            organicUser = false;
        }

        OXManager.getInstance().init(context);
    }

    /**
     * Returns null when not eligible. Otherwise the returned banner may still be loading, so
     * callers cannot assume it holds an ad.
     */
    public OXCacheBannerView getBanner(final Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return null;
        }

        if (!ensureInitialized(context.getApplicationContext())) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        long timeSinceInstall = currentTime - installTime;
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. For example, an installTime from 2 hours ago gives
        // 7,200,000, which is below the limit, so no banner is returned and bannerDirty is set.
        if (timeSinceInstall < 24 * 60 * 60 * 1000) {
            bannerDirty = true;
            return null;
        }

        if (organicUser) {
            // The default "0" keeps banners off unless remote config turns them on for this user
            // group.
            if ("0".equals(RemoteConfig.getInstance().getString("emoji_topbanner_organic", "0"))) {
                bannerDirty = true;
                return null;
            }
        } else {
            if ("0".equals(RemoteConfig.getInstance().getString("emoji_topbanner_others", "0"))) {
                bannerDirty = true;
                return null;
            }
        }

        bannerDirty = false;
        bannerReplaced = false;
        bannerRequested = true;

        // Any shown banner is detached and dropped, so the next takeBanner can show the cache
        // instead.
        if (shownBanner != null) {
            if (shownBanner.getParent() != null) {
                ((ViewGroup) shownBanner.getParent()).removeView(shownBanner);
            }
            shownBanner = null;
        }

        if (context == null) {
            return null;
        }

        // A banner that is still loading is returned whatever its age. A loaded one is reused
        // while under 30 minutes old, so one loaded 10 minutes ago is reused and one at 31 minutes
        // is released and replaced.
        if (cachedBanner != null) {
            if (cachedBannerLoading) {
                return cachedBanner;
            } else {
                long cachedTime = System.currentTimeMillis() - cachedBannerTime;
                if (cachedTime < DELAY_EXPIRE) {
                    return cachedBanner;
                } else {
                    releaseCachedBanner();
                }
            }
        }

        // Age is counted from the start of loading, not from when the ad arrived.
        cachedBannerTime = System.currentTimeMillis();
        cachedBanner = (OXCacheBannerView) LayoutInflater.from(context).inflate(R.layout.layout_oxbanner, null);

        OXRequest request = OXRequest.onBuild(context, "banner", "YOUR_BANNER_PLACEMENT_ID");
        TraceLogger.reportEvent(context, "emoji_bidde", "emoji_bidde_loadad", "item");
        cachedBannerLoading = true;
        // Captured so that a late failure for a banner that has since been replaced leaves the
        // newer cache alone.
        final OXCacheBannerView requestedBanner = cachedBanner;
        cachedBanner.loadAd(request, new OXBannerListener() {
            @Override
            public void onAdLoaded() {
                cachedBannerLoading = false;
                TraceLogger.reportEvent(AppContext.get(), "emoji_bidde", "emoji_bidde_loadad_success", "item");
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailed(int code, String msg) {
                TraceLogger.reportEvent(AppContext.get(), "emoji_bidde", "emoji_bidde_loadad_failed", "item");
                // The failure event is logged for every request, but state changes only if this
                // banner is still the cache.
                if (cachedBanner != requestedBanner) {
                    return;
                }
                cachedBannerLoading = false;
                if (requestedBanner.getParent() != null) {
                    ((ViewGroup) requestedBanner.getParent()).removeView(requestedBanner);
                }

                cachedBanner = null;
            }
        });
        return cachedBanner;
    }

    /**
     * Unlike releaseCachedBanner, this logs no timeout event and leaves bannerDirty and
     * bannerRequested unchanged.
     */
    public void resetBanners() {
        cachedBannerLoading = false;
        cachedBannerTime = 0;
        if (cachedBanner != null) {
            if (cachedBanner.getParent() != null) {
                ((ViewGroup) cachedBanner.getParent()).removeView(cachedBanner);
            }
            cachedBanner = null;
        }
        if (shownBanner != null) {
            if (shownBanner.getParent() != null) {
                ((ViewGroup) shownBanner.getParent()).removeView(shownBanner);
            }
            shownBanner = null;
        }
    }

    /**
     * Needs an earlier getBanner that passed eligibility. While bannerDirty is true, either its
     * starting value or after a failed check, everything is cleared and null is returned.
     */
    public OXCacheBannerView takeBanner(final Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return null;
        }

        if (!ensureInitialized(context)) {
            return null;
        }
        if (bannerDirty) {
            resetBanners();
            return null;
        }

        bannerReplaced = false;
        bannerRequested = false;

        // Repeated calls return the same shown banner without calling show again.
        if (shownBanner != null) {
            return shownBanner;
        }

        if (cachedBanner == null) {
            return null;
        }
        // A banner still loading stays in the cache for a later call.
        if (cachedBannerLoading) {
            return null;
        }

        long currentTime = System.currentTimeMillis();
        long cachedTime = currentTime - cachedBannerTime;
        // A banner exactly 30 minutes old still passes this check, while getBanner would replace
        // it.
        if (cachedTime > DELAY_EXPIRE) {
            releaseCachedBanner();
            return null;
        }

        // Ownership moves from the cache to the shown slot. The next getBanner detaches this
        // banner and starts a new load.
        shownBanner = cachedBanner;
        cachedBanner = null;

        shownBanner.show();
        return shownBanner;
    }

    /**
     * bannerReplaced ends up true only when a banner was actually detached.
     */
    public void detachShownBanner() {
        bannerReplaced = false;

        if (shownBanner != null) {
            if (shownBanner.getParent() != null) {
                ((ViewGroup) shownBanner.getParent()).removeView(shownBanner);
            }
            shownBanner = null;
            bannerReplaced = true;
        }
    }

    /**
     * Reports once per getBanner request what the cache held at switch time: nothing (uncached,
     * loading 0), a loaded banner (cached), or a banner still loading (uncached, loading 1).
     */
    public void trackSwitch(final Context context) {
        if (AdManager.getInstance().shouldShowAds()) {
            return;
        }

        if (!ensureInitialized(context)) {
            return;
        }
        if (bannerDirty) {
            resetBanners();
            return;
        }

        if (bannerRequested) {
            if (cachedBanner == null) {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("loading", "0");
                TraceLogger.reportEventWithExtras(
                        AppContext.get(), "emoji_bidde_switch", "emoji_bidde_switch_uncached", "item", extras);

            } else if (!cachedBannerLoading) {
                TraceLogger.reportEvent(AppContext.get(), "emoji_bidde_switch", "emoji_bidde_switch_cached", "item");

            } else {
                EventTracker.EventExtras extras = EventTracker.newExtra();
                extras.put("loading", "1");
                TraceLogger.reportEventWithExtras(
                        AppContext.get(), "emoji_bidde_switch", "emoji_bidde_switch_uncached", "item", extras);
            }
        }
        // Cleared even when no request was pending.
        bannerRequested = false;
    }

}
