/*
 * Caches and loads mobile ads per ad unit id. It keeps native and interstitial ads in per-unit
 * caches, fills them through the Google Mobile Ads loaders, and serves them to callers, refilling
 * a cache when a take leaves it empty. Load requests go out only when ads are not blocked. The
 * block state is read from a remote flag, a saved preference and a build default. Delayed preload
 * tasks run on one main-looper Handler. The two multi-unit loaders race several ad units against a
 * timer thread and report one result to the caller. The rest answers purchase and config checks
 * against the Play Billing purchases the caller supplies.
 */
package com.bralerix.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.drarino.flags.FeatureFlags;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.kikatech.config.RemoteConfig;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.analytics.FlagStore;
import com.bralerix.analytics.TrackerSwitch;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.keyboard.service.AnalyticsModule;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceManager;
import com.bralerix.inputmethod.keyboard.service.registry.ServiceType;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.nativead.AdDownloadController;
import com.bralerix.nativead.AdLoadCallback;
import com.bralerix.nativead.AdLoadListener;
import com.bralerix.nativead.DefaultAdListener;
import com.bralerix.util.NetworkUtils;
import com.bralerix.util.common.FlagUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton; all cache maps, flags and the Handler are shared by every caller through
 * getInstance().
 */
public class AdManager {
    private static final String TAG = LogUtil.truncateTag("AdsM");

    private static AdManager instance;
    /**
     * Set only by initMobileAds. showNativeAd and loadDetailNativeAd refuse to load while it is
     * false; the other request paths do not check it.
     */
    private boolean initialized = false;
    /**
     * Read once from isAdBlockEnabled in the constructor and updated only by setAdBlock. While
     * true, every request path returns before building a request.
     */
    private boolean adsBlocked = false;
    private boolean initPending = false;
    /**
     * Null until setPurchases is called. Every purchase check returns false while it is null.
     */
    private List<Purchase> purchases;
    private Handler handler;
    /**
     * Read by reloadRunnable when it runs, not when it is posted. Two scheduleLoad calls within
     * the delay therefore both load the later id.
     */
    private String pendingAdUnitId;
    /**
     * Overwritten by each detail ad that loads, so it holds only the most recent install or
     * content ad.
     */
    private com.google.android.gms.ads.formats.NativeAd nativeAd;
    private List<com.google.android.gms.ads.formats.NativeAd> nativeAds = new ArrayList<>();

    /**
     * Keyed by ad unit id. An entry is created on the first native request for a unit, and loaded
     * ads are stored only when their unit already has an entry.
     */
    private Map<String, NativeAdCache> nativeAdHolders = new HashMap<>();
    /**
     * Same keying as the native map. loadInterstitial creates the entry before loading, so
     * onInterstitialLoaded finds it.
     */
    private Map<String, AdCache> interstitialHolders = new HashMap<>();
    private Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            // Goes through loadDetailNativeAd, which does nothing until MobileAds has been
            // initialized.
            loadDetailNativeAd(pendingAdUnitId);
        }
    };

    private Runnable preloadDetailRunnable = new Runnable() {
        @Override
        public void run() {
            // When the download controller has ads enabled, preloading is handed to it under this
            // placement name and no native request is made here.
            if (AdDownloadController.isAdEnabled()) {
                AdDownloadController.preloadAd("preload_ad_detail");
            } else {
                // Skips the request when the tracker switch is on or when the fixed unit already
                // has at least one cached native ad, so repeated scheduling does not pile up ads.
                if (TrackerSwitch.getInstance().isEnabled() || getNativeCount("ca-app-pub-3940256099942544/1033173712") >= 1) {
                    return;
                }
                // Asks for exactly one ad. The AdChoices placement is 1 on Wi-Fi and 0 otherwise,
                // and no transparent-background extras are added.
                requestNativeAdWithListener(1, "ca-app-pub-3940256099942544/1033173712", "preload_ad_detail", NetworkUtils.isWifiConnected(AppContext.get()) ? 1 : 0, false, new DefaultAdListener("preload_ad_detail", "ca-app-pub-3940256099942544/1033173712"));
            }
        }
    };

    private Runnable setUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (AdDownloadController.isAdEnabled()) {
                AdDownloadController.preloadAd("set_up");
            } else {
                if (TrackerSwitch.getInstance().isEnabled() || getNativeCount("ca-app-pub-3940256099942544/1033173712") >= 1) {
                    return;
                }
                requestNativeAdWithListener(1, "ca-app-pub-3940256099942544/1033173712", "set_up", NetworkUtils.isWifiConnected(AppContext.get()) ? 1 : 0, false, new DefaultAdListener("set_up", "ca-app-pub-3940256099942544/1033173712"));
            }
        }
    };

    private Runnable splashRunnable = new Runnable() {
        @Override
        public void run() {
            if (AdDownloadController.isAdEnabled()) {
                AdDownloadController.preloadAd("splash");
            } else {
                if (TrackerSwitch.getInstance().isEnabled() || getNativeCount("ca-app-pub-3940256099942544/1033173712") >= 1) {
                    return;
                }
                requestNativeAdWithListener(1, "ca-app-pub-3940256099942544/1033173712", "splash", NetworkUtils.isWifiConnected(AppContext.get()) ? 1 : 0, false, new DefaultAdListener("splash", "ca-app-pub-3940256099942544/1033173712"));
            }
        }
    };

    private Runnable themeLocalRunnable = new Runnable() {
        @Override
        public void run() {
            // Unlike the other preload tasks, this one asks FlagStore for a flag keyed by the ad
            // unit id and does not consult AdDownloadController.
            if (FlagStore.getInstance().getFlag("ca-app-pub-3940256099942544/1033173712") || getNativeCount("ca-app-pub-3940256099942544/1033173712") >= 1) {
                return;
            }
            requestNativeAdWithListener(1, "ca-app-pub-3940256099942544/1033173712", "theme_local", NetworkUtils.isWifiConnected(AppContext.get()) ? 1 : 0, false, new DefaultAdListener("theme_local", "ca-app-pub-3940256099942544/1033173712"));
        }
    };

    private AdManager() {
        // The block state is fixed at construction. Later changes to the flag or preference take
        // effect only through setAdBlock.
        adsBlocked = isAdBlockEnabled();
    }

    /**
     * Double-checked locking creates the single instance on first use. Callers after that get the
     * same object without taking the lock.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Persists the requested value under "is_adblock", which isAdBlockEnabled reads as its
     * fallback when the remote flag is not set.
     */
    private void setAdBlockPref(boolean blocked) {
        PrefUtils.putBoolean(AppContext.get(), "is_adblock", blocked);
    }

    /**
     * Returns null when the unit has never been requested. Callers use that null to decide whether
     * a first request is needed.
     */
    private NativeAdCache getNativeHolder(String adUnitId) {
        NativeAdCache holder = null;
        if (null != nativeAdHolders && nativeAdHolders.containsKey(adUnitId)) {
            holder = nativeAdHolders.get(adUnitId);
        }
        return holder;
    }

    private AdCache getInterstitialHolder(String adUnitId) {
        AdCache holder = null;
        if (null != interstitialHolders && interstitialHolders.containsKey(adUnitId)) {
            holder = interstitialHolders.get(adUnitId);
        }
        return holder;
    }

    /**
     * Loads a detail native ad into the nativeAd field instead of the per-unit cache. Its ad
     * listener is wrapped under the "theme_detail" placement.
     */
    private void loadDetailNativeAd(String adUnitId) {
        if (!getInstance().isInitialized()) {
            return;
        }
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(AppContext.get(), adUnitId);
        builder.forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd ad) {
                nativeAd = ad;
            }
        });
        builder.forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd ad) {
                nativeAd = ad;
            }
        }).withAdListener(new AdLoadListener("theme_detail", adUnitId, new DefaultAdListener("theme_detail", adUnitId)));
        com.google.android.gms.ads.formats.NativeAdOptions nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setAdChoicesPlacement(NetworkUtils.isWifiConnected(AppContext.get()) ? 1 : 0).build();
        builder.withNativeAdOptions(nativeAdOptions);
        // showNativeAd makes the final block and init checks and sends the request. Its boolean
        // result is ignored here.
        showNativeAd(builder, false);
    }

    public static boolean isAdBlockEnabled() {
        // Resolution order: the remote "dp_ad_block" flag wins. Otherwise the saved "is_adblock"
        // preference applies, and if that is unset, the inverse of FeatureFlags.adBlockDefault is
        // used.
        return FlagUtils.getBoolean(AppContext.get(), "dp_ad_block", PrefUtils.getBoolean(AppContext.get(), "is_adblock", !FeatureFlags.adBlockDefault));
    }

    public static int getAdFeedListShowForm() {
        return RemoteConfig.getInstance().getInt("ad_feed_list_show_form", 0);
    }

    public static boolean isBlockAppFeedAd() {
        // The default "1" means the app feed ad is blocked whenever remote config has no value for
        // this key.
        return "1".equals(RemoteConfig.getInstance().getString("block_app_feed_ad", "1"));
    }

    /**
     * Returns a cached interstitial or null. A null result still starts a load, so a later call
     * can succeed.
     */
    public com.google.android.gms.ads.InterstitialAd getInterstitialAd(String adUnitId, int requestNum, String placement) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        com.google.android.gms.ads.InterstitialAd ad = null;
        AdCache holder = getInterstitialHolder(adUnitId);
        if (holder != null) {
            // The take is given the holder's own load count as its argument. What it selects by is
            // decided inside AdCache.
            ad = holder.takeAd(holder.getLoadCount());
            // Refills with a single load only when this take emptied the cache. requestNum acts
            // only as an on/off switch here, not as a count.
            if (holder.size() < 1 && requestNum > 0) {
                loadInterstitial(adUnitId, placement, null);
            }
        } else {
            // The first call for a unit has no cache yet, so it returns null and loadInterstitial
            // creates the cache and starts the first load.
            loadInterstitial(adUnitId, placement, null);
        }
        return ad;
    }

    /**
     * Works like getInterstitialAd but for native ads, and it passes requestNum through so a
     * refill asks for that many ads.
     */
    public com.google.android.gms.ads.formats.NativeAd getNativeAd(String adUnitId, int requestNum, String placement, int notGmsVideoOptions, boolean showClose) {
        if (TextUtils.isEmpty(adUnitId)) {
            return null;
        }
        com.google.android.gms.ads.formats.NativeAd ad = null;
        NativeAdCache holder = getNativeHolder(adUnitId);
        if (holder != null) {
            ad = holder.takeAd(holder.getLoadCount());
            if (holder.size() < 1 && requestNum > 0) {
                requestNativeAd(requestNum, adUnitId, placement, notGmsVideoOptions, showClose);
            }
        } else {
            // With no holder yet, the request creates one, so the ads loaded now are kept for the
            // next call to take.
            requestNativeAd(requestNum, adUnitId, placement, notGmsVideoOptions, showClose);
        }
        return ad;
    }

    public void requestEmojiAd(int requestNum) {
        requestNativeAd(requestNum, "ca-app-pub-3940256099942544/1033173712", "emoji_online", 0, false);
    }

    /**
     * Requests native ads for every unit in priority order and reports one success or one failure
     * to realListener. It favors the first unit unless that unit fails or the timeout passes.
     */
    public void loadAdsWithTimeout(int requestNum, String placement, int notGmsVideoOptions, final AdLoadCallback realListener, long timeoutMillis, final String... adUnitIdArray) {
        // Counts the outcomes of one call; the finished flag makes sure realListener hears at most
        // one result.
        class TimeoutLoadListener implements AdLoadCallback {
            private boolean finished = false;
            private AdTimeoutThread timer;
            private int failedAds = 0;
            private int successedAds = 0;
            private boolean preferred = false;

            TimeoutLoadListener() {
                timer = new AdTimeoutThread(timeoutMillis, this, adUnitIdArray);
            }

            @Override
            public void onLoadSuccess(String adUnitId) {
                successedAds++;
                if (realListener != null && !finished) {
                    // Forwards when the success is the top unit, or the second unit after the top
                    // one failed, or the timer is up, or every unit has reported. Example with [A,
                    // B]: B loads while A is pending, so 0 failed plus 1 succeeded is less than 2
                    // and nothing is forwarded yet.
                    if (adUnitId.equals(adUnitIdArray[0]) || (preferred && adUnitId.equals(adUnitIdArray[1]))
                            || (timer != null && timer.isTimeUp())
                            || failedAds + successedAds >= adUnitIdArray.length) {
                        realListener.onLoadSuccess(adUnitId);
                        finished = true;
                    }
                }
            }

            @Override
            public void onLoadFailed(String adUnitId) {
                failedAds++;
                // A failed top unit promotes the second unit, so its later success is forwarded at
                // once.
                if (adUnitId.equals(adUnitIdArray[0])) {
                    preferred = true;
                }

                // Continuing the [A, B] example: when A then fails, the total reaches 2. The loop
                // finds B cached and re-enters onLoadSuccess, which raises the total to 3 and
                // forwards B.
                if (failedAds + successedAds >= adUnitIdArray.length) {
                    for (String id : adUnitIdArray) {
                        if (getNativeCount(id) > 0) {
                            onLoadSuccess(id);
                            return;
                        }
                    }
                    // Failure is reported only when no unit in the array has any cached ad, and it
                    // names the unit whose failure completed the count.
                    if (realListener != null && !finished) {
                        finished = true;
                        realListener.onLoadFailed(adUnitId);
                    }
                }
            }

            @Override
            public void onLoadStart() {
            }

            void start() {
                timer.start();
            }

            void cancel() {
                timer.setCancelled(true);
            }
        }
        final TimeoutLoadListener loadListener = new TimeoutLoadListener();
        // The timer starts before any request is sent, so slow callbacks still count against the
        // full timeout.
        loadListener.start();
        for (final String adUnitId : adUnitIdArray) {
            // A unit that already has a cached ad is reported at once and the loop stops. Units
            // earlier in the array have already been requested; units after it are not.
            if (getNativeCount(adUnitId) > 0) {
                loadListener.onLoadSuccess(adUnitId);
                // Cancelling only ends the timer's wait early. Its final cache check still posts
                // to the main thread, and the finished flag stops a second report.
                loadListener.cancel();
                break;
            }
            requestNativeAdWithListener(requestNum, adUnitId, placement, notGmsVideoOptions, false, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadListener.onLoadSuccess(adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    loadListener.onLoadFailed(adUnitId);
                }
            });
        }
    }

    /**
     * Like loadAdsWithTimeout but with no timer or priority. The first unit that succeeds wins,
     * wherever it sits in the array.
     */
    public void loadAdsWithFallback(int requestNum, String placement, int notGmsVideoOptions, final AdLoadCallback adLoadCallback, final String... adUnitIdArray) {
        AdLoadCallback fallbackListener = new AdLoadCallback() {
            private boolean finished = false;
            private int failedAds = 0;

            @Override
            public void onLoadSuccess(String adUnitId) {
                if (adLoadCallback != null && !finished) {
                    adLoadCallback.onLoadSuccess(adUnitId);
                    finished = true;
                }
            }

            @Override
            public void onLoadFailed(String adUnitId) {
                failedAds++;
                // Counts failure callbacks rather than distinct units, and compares them with the
                // number of units passed in.
                if (failedAds >= adUnitIdArray.length) {
                    for (String id : adUnitIdArray) {
                        // If any unit still has a cached ad, it returns without telling the
                        // callback anything, neither success nor failure.
                        if (getNativeCount(id) > 0)
                            return;
                    }
                    if (adLoadCallback != null && !finished) {
                        finished = true;
                        adLoadCallback.onLoadFailed(adUnitId);
                    }
                }
            }

            @Override
            public void onLoadStart() {
                if (adLoadCallback != null)
                    adLoadCallback.onLoadStart();
            }
        };
        for (final String adUnitId : adUnitIdArray) {
            // An already cached unit is reported as the winner, and requests stop for the units
            // after it.
            if (getNativeCount(adUnitId) > 0) {
                fallbackListener.onLoadSuccess(adUnitId);
                break;
            }
            requestNativeAdWithListener(requestNum, adUnitId, placement, notGmsVideoOptions, false, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    fallbackListener.onLoadSuccess(adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    fallbackListener.onLoadFailed(adUnitId);
                }
            });
        }
    }

    public void requestNativeAd(int requestNum, String adUnitId, String placement, int notGmsVideoOptions, boolean showTransBg) {
        requestNativeAdWithListener(requestNum, adUnitId, placement, notGmsVideoOptions, showTransBg, null);
    }

    /**
     * Central native request path; every public native loader and preload task in this class ends
     * here.
     */
    public void requestNativeAdWithListener(int requestNum, final String adUnitId, String placement, int notGmsVideoOptions,
                                            boolean showTransBg, com.google.android.gms.ads.AdListener listener) {
        if (adsBlocked) {
            return;
        }

        // Zero or a negative count sends no request and creates no cache entry.
        if (requestNum < 1) {
            return;
        }
        NativeAdCache holder = getNativeHolder(adUnitId);
        // Install and content ads both go to onNativeAdLoaded, which stores them in this unit's
        // cache keyed by the captured id.
        com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(AppContext.get(), adUnitId)
                .forAppInstallAd(new com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(com.google.android.gms.ads.formats.NativeAppInstallAd ad) {
                        onNativeAdLoaded(adUnitId, ad);
                    }
                }).forContentAd(new com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(com.google.android.gms.ads.formats.NativeContentAd ad) {
                        onNativeAdLoaded(adUnitId, ad);
                    }
                });

        // Video ads start muted. The caller's value is used only as the AdChoices placement, not
        // as a video setting.
        com.google.android.gms.ads.VideoOptions.Builder videoOptionsBuilder = new com.google.android.gms.ads.VideoOptions.Builder()
                .setStartMuted(true);
        com.google.android.gms.ads.formats.NativeAdOptions nativeAdOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder()
                .setVideoOptions(videoOptionsBuilder.build())
                .setAdChoicesPlacement(notGmsVideoOptions)
                .build();
        builder.withNativeAdOptions(nativeAdOptions);

        com.google.android.gms.ads.AdRequest.Builder requestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        // With showTransBg set, a "color_bg" network extra is attached for the AdMob adapter on
        // every request built from this builder.
        if (showTransBg) {
            Bundle extras = new Bundle();
            extras.putString("color_bg", "FFFFFF");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // The holder is put in the map before any load starts, so ads that arrive even right away
        // are stored.
        if (holder == null) {
            holder = new NativeAdCache();
            nativeAdHolders.put(adUnitId, holder);
            // Sends requestNum separate loads from the same builder. Each load gets a fresh
            // AdLoadListener wrapping the caller's listener, which may be null.
            for (int i = 0; i < requestNum; i++) {
                builder.withAdListener(listener == null ? new AdLoadListener(placement, adUnitId, null) :
                        new AdLoadListener(placement, adUnitId, listener)).build().loadAd(requestBuilder.build());
            }
        } else {
            for (int i = 0; i < requestNum; i++) {
                builder.withAdListener(new AdLoadListener(placement, adUnitId, listener)).build().loadAd(requestBuilder.build());
            }
        }
        // Logs one "ad_request" event per call, whatever requestNum is.
        TraceLogger.logEvent(AppContext.get(), placement, "ad_request", "tech");
    }

    /**
     * Records the load time with the ad. An ad for a unit without a cache entry is dropped.
     */
    public void onInterstitialLoaded(String adUnitId, com.google.android.gms.ads.InterstitialAd ad) {
        AdCache holder = getInterstitialHolder(adUnitId);
        if (null != holder) {
            holder.addAd(ad, System.currentTimeMillis());
        }
    }

    /**
     * Same rule as onInterstitialLoaded, applied to the native cache map.
     */
    public void onNativeAdLoaded(String adUnitId, com.google.android.gms.ads.formats.NativeAd ad) {
        NativeAdCache holder = getNativeHolder(adUnitId);
        if (null != holder) {
            holder.addAd(ad, System.currentTimeMillis());
        }
    }

    /**
     * Interstitial version of loadAdsWithTimeout. Its timer checks the interstitial cache, and the
     * caller's onLoadStart is forwarded.
     */
    public void loadInterstitialWithTimeout(final String placement, final AdLoadCallback realListener, long timeoutMillis, final String... adUnitIdArray) {
        final class InterstitialTimeoutListener implements AdLoadCallback {
            private boolean finished = false;
            private AdTimeoutThread timer;
            private int failedAds = 0;
            private int successedAds = 0;
            private boolean preferred = false;

            InterstitialTimeoutListener() {
                timer = new AdTimeoutThread(timeoutMillis, this, adUnitIdArray);
                // Makes the timer's final check read interstitial counts instead of native ones.
                timer.interstitial = true;
            }

            @Override
            public void onLoadSuccess(String adUnitId) {
                successedAds++;
                if (realListener != null && !finished) {
                    // Uses the same forwarding rule as the native timeout listener: top unit,
                    // promoted second unit, time up, or all units reported.
                    if (adUnitId.equals(adUnitIdArray[0]) || (preferred && adUnitId.equals(adUnitIdArray[1]))
                            || (timer != null && timer.isTimeUp())
                            || failedAds + successedAds >= adUnitIdArray.length) {
                        realListener.onLoadSuccess(adUnitId);
                        finished = true;
                    }
                }
            }

            @Override
            public void onLoadFailed(String adUnitId) {
                failedAds++;
                if (adUnitId.equals(adUnitIdArray[0])) {
                    preferred = true;
                }

                if (failedAds + successedAds >= adUnitIdArray.length) {
                    for (String id : adUnitIdArray) {
                        // Looks for any unit with a cached interstitial before declaring the whole
                        // group failed.
                        if (getInterstitialCount(id) > 0) {
                            onLoadSuccess(id);
                            return;
                        }
                    }
                    if (realListener != null && !finished) {
                        finished = true;
                        realListener.onLoadFailed(adUnitId);
                    }
                }
            }

            @Override
            public void onLoadStart() {
                if (realListener != null) {
                    realListener.onLoadStart();
                }
            }

            void start() {
                timer.start();
            }

            void cancel() {
                timer.setCancelled(true);
            }
        }
        final InterstitialTimeoutListener loadListener = new InterstitialTimeoutListener();
        loadListener.start();
        for (final String adUnitId : adUnitIdArray) {
            // A unit with a cached interstitial wins at once. The units after it are neither
            // loaded nor listened to.
            if (getInterstitialCount(adUnitId) > 0) {
                loadListener.onLoadSuccess(adUnitId);
                loadListener.cancel();
                break;
            }
            loadInterstitial(adUnitId, placement, new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    loadListener.onLoadSuccess(adUnitId);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    loadListener.onLoadFailed(adUnitId);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadListener.onLoadStart();
                }
            });
        }
    }

    /**
     * Creates a new InterstitialAd object on each call, and its successful load is added to the
     * unit's cache.
     */
    public void loadInterstitial(final String adUnitId, String placement, com.google.android.gms.ads.AdListener listener) {
        if (adsBlocked) {
            return;
        }
        AdCache holder = getInterstitialHolder(adUnitId);
        // The cache entry is created before loading so onInterstitialLoaded can store the result.
        if (null == holder) {
            holder = new AdCache();
            interstitialHolders.put(adUnitId, holder);
        }
        final com.google.android.gms.ads.InterstitialAd ad = new com.google.android.gms.ads.InterstitialAd(AppContext.get());
        ad.setAdListener(new AdLoadListener(placement, adUnitId, listener) {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            // The only override that adds behavior: the loaded ad object is cached under its unit
            // id after the wrapped listener runs.
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                onInterstitialLoaded(adUnitId, ad);
            }
        });

        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        // The unit id is set before loadAd, as the SDK requires for an InterstitialAd request.
        ad.setAdUnitId(adUnitId);
        ad.loadAd(adRequest);
        TraceLogger.logEvent(AppContext.get(), placement, "ad_request", "tech");
    }

    public void setPurchases(List<Purchase> purchasesList) {
        purchases = purchasesList;
    }

    /**
     * The remote "dp_ad_block" flag overrides the requested value in memory, but the requested
     * value is what gets saved as the preference.
     */
    public void setAdBlock(boolean blocked) {
        adsBlocked = FlagUtils.getBoolean(AppContext.get(), "dp_ad_block", blocked);
        setAdBlockPref(blocked);
    }

    /**
     * Returns true once the request is sent, not when an ad arrives. Blocked or uninitialized
     * state returns false and sends nothing.
     */
    public boolean showNativeAd(com.google.android.gms.ads.AdLoader.Builder builder, boolean showTransBg) {
        if (adsBlocked) {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.e(TAG, "AdMob[MobileAds] should be blocked!");
            }
            return false;
        }
        if (!initialized) {
            if (LogUtil.isVerboseLoggable(TAG)) {
                Log.e(TAG, "AdMob[MobileAds] has NOT init!");
            }
            return false;
        }
        com.google.android.gms.ads.AdRequest.Builder adRequestBuilder = new com.google.android.gms.ads.AdRequest.Builder();
        // When showTransBg is set, a test device is registered on the request.
        if (showTransBg) {
            adRequestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");
        }
        builder.build().loadAd(adRequestBuilder.build());
        return true;
    }

    /**
     * Matches by substring: a purchase counts when its SKU appears anywhere inside adUnitId.
     * Example: SKU "pro" matches the id "theme_pro_1".
     */
    public boolean isPurchased(String adUnitId) {
        if (purchases == null || TextUtils.isEmpty(adUnitId)) {
            return false;
        }
        for (Purchase purchase : purchases) {
            String skuList = purchase.getSku();
            if (adUnitId.contains(skuList)) {
                return true;
            }
        }
        return false;
    }

    public void requestFontOnline(int rqNum) {
        requestNativeAd(rqNum, "ca-app-pub-3940256099942544/1033173712", "font_online", 0, false);
    }

    /**
     * Can be called again after a failure. Any Throwable from the SDK is logged and leaves
     * initialized false.
     */
    public boolean initMobileAds() {
        initPending = false;
        try {
            com.google.android.gms.ads.MobileAds.initialize(AppContext.get());
            initialized = true;
        } catch (Throwable e) {
            LogUtil.logError(TAG, "Init MobileAds failed!", e, true);
            initialized = false;
        }
        return initialized;
    }

    public boolean isWhitelisted(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return true;
        }
        return (AdPlacementConfig.stringListG.contains(adUnitId)
                || AdPlacementConfig.stringListI.contains(adUnitId));
    }

    /**
     * Returns 0 for an empty id or a unit never requested, so callers can compare with 0 or 1
     * without null checks.
     */
    public int getNativeCount(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return 0;
        }
        NativeAdCache holder = getNativeHolder(adUnitId);
        if (null != holder) {
            return holder.size();
        }
        return 0;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public int getInterstitialCount(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return 0;
        }
        AdCache holder = getInterstitialHolder(adUnitId);
        if (null != holder) {
            return holder.size();
        }
        return 0;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    /**
     * Unlike getNativeCount, this returns the holder's countValidAds result instead of its raw
     * size.
     */
    public int getNativeRequestCount(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return 0;
        }
        NativeAdCache holder = getNativeHolder(adUnitId);
        if (null != holder) {
            return holder.countValidAds();
        }
        return 0;
    }

    /**
     * Passes when any purchase falls in the primary, secondary, tertiary or standalone SKU lists.
     */
    public boolean isPurchaseCheckPassed() {
        if (purchases == null) {
            return false;
        }
        if (!hasPrimaryPurchase() && !hasSecondaryPurchase() && !hasTertiaryPurchase() && hasStandalonePurchase()) {
        }
        return hasPrimaryPurchase() || hasSecondaryPurchase() || hasTertiaryPurchase() || hasStandalonePurchase();
    }

    /**
     * Posts the reload 100 ms later on the main looper. The id is stored first because the
     * runnable reads the field when it runs.
     */
    public void scheduleLoad(String adUnitId) {
        pendingAdUnitId = adUnitId;
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(reloadRunnable, 100);
    }

    /**
     * Same as isPurchaseCheckPassed, but the primary lists A and B are left out.
     */
    public boolean isPurchaseCheckPassedWithoutPrimary() {
        if (purchases == null) {
            return false;
        }
        if (!hasSecondaryPurchase() && !hasTertiaryPurchase() && hasStandalonePurchase()) {
        }
        return hasSecondaryPurchase() || hasTertiaryPurchase() || hasStandalonePurchase();
    }

    /**
     * Matches purchase SKUs exactly against lists A and B; the first match returns true.
     */
    public boolean hasPrimaryPurchase() {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchaseHistoryRecord : purchases) {
            if (AdPlacementConfig.stringListA.contains(purchaseHistoryRecord.getSku())
                    || AdPlacementConfig.stringListB.contains(purchaseHistoryRecord.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive substring match on "keyboard". A null package name gives false.
     */
    public boolean isKeyboardApp(String packageName) {
        return packageName != null && packageName.toLowerCase().contains("keyboard");
    }

    /**
     * Exact SKU match against lists C and D.
     */
    public boolean hasSecondaryPurchase() {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchaseHistoryRecord : purchases) {
            if (AdPlacementConfig.stringListC.contains(purchaseHistoryRecord.getSku())
                    || AdPlacementConfig.stringListD.contains(purchaseHistoryRecord.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact SKU match against lists E and F.
     */
    public boolean hasTertiaryPurchase() {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchaseHistoryRecord : purchases) {
            if (AdPlacementConfig.stringListE.contains(purchaseHistoryRecord.getSku())
                    || AdPlacementConfig.stringListF.contains(purchaseHistoryRecord.getSku())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same as isPurchaseCheckPassed, but the tertiary lists E and F are left out.
     */
    public boolean isPurchaseCheckPassedWithoutTertiary() {
        if (purchases == null) {
            return false;
        }
        if (!hasPrimaryPurchase() && !hasSecondaryPurchase() && hasStandalonePurchase()) {
        }
        return hasPrimaryPurchase() || hasSecondaryPurchase() || hasStandalonePurchase();
    }

    /**
     * Exact SKU match against list H only.
     */
    public boolean hasStandalonePurchase() {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchaseHistoryRecord : purchases) {
            if (AdPlacementConfig.stringListH.contains(purchaseHistoryRecord.getSku())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasWhitelistedPurchase() {
        if (purchases == null) {
            return false;
        }
        for (Purchase purchaseHistoryRecord : purchases) {
            if (AdPlacementConfig.stringListG.contains(purchaseHistoryRecord.getSku())
                    || AdPlacementConfig.stringListI.contains(purchaseHistoryRecord.getSku())) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldShowAds() {
        // The service is fetched before the build check, but it is used only in the
        // restricted-build branch.
        AnalyticsModule analytics = (AnalyticsModule) ServiceManager.getService(ServiceType.SERVICE_LOG);
        if (FeatureFlags.restrictedAdsBuild) {
            // In a restricted build, ads show when restricted ads are off, or when tag gating is
            // on and the "show_all_ads" tag is not enabled.
            return !FeatureFlags.restrictedAdsEnabled || (FeatureFlags.restrictedAdsByTag && !analytics.isTagEnabled("show_all_ads"));
        }
        // Outside a restricted build, a ready MauiManager returns true. Otherwise the result is
        // the current adsBlocked value.
        if (MauiManager.getInstance().isMauiReady()) {
            return true;
        }
        return adsBlocked;
    }

    /**
     * Empties the caches but keeps their map entries, so later loads for the same units are still
     * stored.
     */
    public void releaseAds() {
        if (null != nativeAdHolders && !nativeAdHolders.isEmpty()) {
            for (Map.Entry<String, NativeAdCache> entry : nativeAdHolders.entrySet()) {
                NativeAdCache holder = entry.getValue();
                String adUnitId = entry.getKey();
                // The fixed preload unit keeps its cached native ads; every other native cache is
                // cleared.
                if (!"ca-app-pub-3940256099942544/1033173712".equals(adUnitId) && !"ca-app-pub-3940256099942544/1033173712".equals(adUnitId) && null != holder) {
                    holder.clearAds();
                }
            }
        }
        // Every interstitial cache is cleared, with no unit kept.
        if (null != interstitialHolders && !interstitialHolders.isEmpty()) {
            for (Map.Entry<String, AdCache> entry : interstitialHolders.entrySet()) {
                AdCache holder = entry.getValue();
                if (null != holder) {
                    holder.clearAds();
                }
            }
        }
    }

    public boolean isAdsEnabled() {
        return !FeatureFlags.restrictedAdsBuild;
    }

    /**
     * The Handler is created on first use and bound to the main looper, so the posted tasks run on
     * the main thread whichever thread calls this.
     */
    public void scheduleDetailPreload() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(preloadDetailRunnable, 100);
    }

    public void scheduleSetUp() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // The setup preload waits 1000 ms, while the other scheduled tasks wait 100 ms.
        handler.postDelayed(setUpRunnable, 1000);
    }

    public void scheduleSplash() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(splashRunnable, 100);
    }

    public void scheduleThemeLocal() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.postDelayed(themeLocalRunnable, 100);
    }

    /**
     * Removes only the reload and detail preload tasks; setup, splash and theme-local tasks that
     * are already posted still run.
     */
    public void cancelScheduledLoads() {
        if (handler == null) {
            return;
        }

        handler.removeCallbacks(reloadRunnable);
        handler.removeCallbacks(preloadDetailRunnable);
    }

    // Waits until the timeout passes or is cancelled, then reports the first ad unit that has a cached ad of its kind.
    class AdTimeoutThread extends Thread {
        /**
         * Overwritten by the constructor, so the 2000 ms default applies only if the constructor
         * is bypassed.
         */
        private long timeoutMillis = 2000;
        /**
         * Grows in 100 ms steps on this thread; isTimeUp reads it from the load callbacks.
         */
        private long elapsedMillis = 0;
        private boolean cancelled = false;
        String[] adUnitIds;
        // An interstitial wait checks the interstitial cache; any other the native one.
        boolean interstitial;
        private AdLoadCallback listener;

        public AdTimeoutThread(long timeoutMillis, AdLoadCallback listener, String... adUnitIds) {
            this.timeoutMillis = timeoutMillis;
            this.listener = listener;
            this.adUnitIds = adUnitIds;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        /**
         * Uses >=, while the run loop keeps going until elapsed is strictly greater. With a 2000
         * ms timeout this turns true at 2000 ms, and the wait ends at 2100 ms.
         */
        public boolean isTimeUp() {
            return elapsedMillis >= timeoutMillis;
        }

        @Override
        public void run() {
            // An InterruptedException skips that step's increment, so the loop continues and the
            // wait gets longer instead of ending.
            while (!(elapsedMillis > timeoutMillis) && !cancelled) {
                try {
                    Thread.sleep(100);
                    elapsedMillis += 100;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Shares AdManager's Handler. Creating it here on the timer thread is valid because it
            // is bound explicitly to the main looper.
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            if (handler != null) {
                // The cache check runs on the main thread even after a cancel. It reports the
                // first unit in array order with a cached ad, or nothing when none has one.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (String adUnitId : adUnitIds) {
                            if ((interstitial ? getInterstitialCount(adUnitId) : getNativeCount(adUnitId)) > 0) {
                                // Goes through the owning listener. isTimeUp is normally true by
                                // now, so the success is forwarded unless a result was already
                                // given.
                                listener.onLoadSuccess(adUnitId);
                                return;
                            }
                        }
                    }
                });
            }
        }
    }

}
