/*
 * Base RecyclerView adapter that places a native ad slot among content rows. It fills the slot
 * from AdManager's cache, or loads it directly with an AdLoader when the cache is empty.
 * Subclasses supply the ad unit id and a placement key, and the key is mapped to a reporting name
 * used for cache requests and trace logs. Each bind records the slot's position; until enableAds
 * is called, binding only prefetches into the cache, and enableAds then redraws that position so
 * the next bind fills the holder. Ads whose headline AdManager flags as a keyboard app are
 * refetched once and then replaced by the empty state.
 */
package com.bralerix.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.nativead.AdLoadListener;
import com.bralerix.nativead.DefaultAdListener;
import com.bralerix.ui.adapter.holder.AdThemeHolder;
import com.bralerix.ui.adapter.holder.AdViewHolder;
import com.bralerix.widget.AutoMoreRecyclerView;

public abstract class BaseAdAdapter extends AutoMoreRecyclerView.BaseRecyclerAdapter {

    /**
     * Position of the most recently bound ad slot; it stays NO_POSITION until a bind happens, and
     * in that case enableAds has nothing to redraw.
     */
    protected int currentPosition = RecyclerView.NO_POSITION;
    /**
     * Gate for showing ads: while false, binding only tops up AdManager's cache and leaves the
     * holder untouched.
     */
    protected boolean adEnabled = false;
    private final int defaultViewType = 1;
    private boolean adPending = false;
    private Context context;
    /**
     * Shared by every holder of this adapter. It is set when one keyboard-app headline triggers a
     * refetch, and cleared when an ad is shown or the second rejection is handled.
     */
    private boolean adRetried = false;

    public BaseAdAdapter(Context context) {
        this.context = context;
    }

    protected abstract String getAdUnitId();

    protected abstract String getPlacementKey();

    /**
     * Maps a placement key to its reporting name. For example, "tab_category" becomes
     * "category_online" and "home" becomes "home_online". Any other non-empty key, such as
     * "search", comes back unchanged, and null or empty gives an empty string.
     */
    private String toOnlineKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        String onlineKey = "";
        switch (key) {
            case "home":
                onlineKey = "home_online";
                break;
            case "theme_online":
                onlineKey = "theme_online";
                break;
            case "font_online":
                onlineKey = "font_online";
                break;
            case "emoji_online":
                onlineKey = "emoji_online";
                break;
            case "tab_category":
                onlineKey = "category_online";
                break;
        }
        return TextUtils.isEmpty(onlineKey) ? key : onlineKey;
    }

    /**
     * 返回item的viewType
     *
     * @return viewType
     */
    protected int getViewType() {
        // Subclasses override this to pick the ad layout built in onCreateContentViewHolder: 1
        // gives the normal ad and 2 the small one.
        return defaultViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // A view type of 11 always gets the tiny ad layout. Otherwise the passed type is ignored
        // and getViewType() decides, and any value other than 1 or 2 leaves the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 11) {
            viewHolder = AdViewHolder.createTinyAd(inflater, parent);
        } else if (getViewType() == defaultViewType) {
            viewHolder = AdViewHolder.createNormalAd(inflater, parent);
        } else if (getViewType() == 2) {
            viewHolder = AdViewHolder.createSmallAd(inflater, parent);
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Before a holder is reused, ad holders destroy their ad and theme card holders cancel
        // their request; every holder then reaches the superclass.
        if (holder instanceof AdViewHolder) {
            ((AdViewHolder) holder).destroyAd();
        } else if (holder instanceof AdThemeHolder) {
            ((AdThemeHolder) holder).cancelRequest();
        }
        super.onViewRecycled(holder);
    }

    /**
     * 广告位绑定
     *
     * @param holder 广告的ViewHolder
     */
    public void bindAdItem(final AdViewHolder holder, final String adUnitId, int position) {
        // Passing -1 makes the holder keep its default ad content layout.
        bindAdItemAt(holder, adUnitId, position, -1);
    }

    /**
     * 广告位绑定,并指定其内置的广告Content的尺寸
     *
     * @param holder                广告的ViewHolder
     * @param adUnitId              广告过的Id
     * @param position              广告位在数据中的位置
     * @param adContentLayoutResRef 广告控件的configuration，-1表示使用默认尺寸
     */
    public void bindAdItemAt(final AdViewHolder holder, final String adUnitId, int position, int adContentLayoutResRef) {
        // Without an ad unit id the slot shows its empty state and nothing is requested.
        if (TextUtils.isEmpty(adUnitId)) {
            holder.showEmptyState();
            return;
        }

        // Recorded even while ads are disabled, so that enableAds can later redraw this row.
        currentPosition = position;
        if (!adEnabled) {
            // While ads are disabled, this requests one ad into the cache only if none is cached
            // for this unit, then returns without touching the holder. The rebind after enableAds
            // can then be served from that cache.
            if (AdManager.getInstance().getNativeCount(adUnitId) < 1) {
                AdManager.getInstance().requestNativeAd(1, adUnitId, toOnlineKey(getPlacementKey()), 1, true);
            }
            return;
        }
        // -1 keeps the default content layout; any other value is inflated as the ad content
        // before binding.
        if (adContentLayoutResRef == -1) {
            holder.getAdContentLayout();
        } else {
            holder.inflateContent(adContentLayoutResRef);
        }
        bindAd(holder, adUnitId);
    }

    /**
     * 绑定已缓存的广告，没有时从网络加载
     *
     * @param holder 广告的ViewHolder
     */
    private void bindAd(final AdViewHolder holder, final String adUnitId) {
        // Tries the cache first; on a miss the ad is loaded straight from the network into this
        // holder.
        NativeAd nativeAd = AdManager.getInstance().getNativeAd(adUnitId, 1, toOnlineKey(getPlacementKey()), 1, true);
        if (nativeAd == null) {
            loadAdFromNetwork(holder, adUnitId);
        } else {
            bindAdView(holder, adUnitId, nativeAd);
        }
    }

    /**
     * 绑定广告到对应的View上
     *
     * @param holder 广告的ViewHolder
     * @param nativeAd       返回的广告
     */
    private void bindAdView(final AdViewHolder holder, final String adUnitId, NativeAd nativeAd) {
        // The headline is read only for app-install and content ads; any other NativeAd type
        // leaves it null for the keyboard-app check.
        if (holder == null || nativeAd == null) {
            return;
        }
        String headline = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd nativeAppInstallAd = (NativeAppInstallAd) nativeAd;
            headline = (String) nativeAppInstallAd.getHeadline();
        } else if (nativeAd instanceof NativeContentAd) {
            NativeContentAd nativeContentAd = (NativeContentAd) nativeAd;
            headline = (String) nativeContentAd.getHeadline();
        }
        // A rejected headline triggers one refetch through bindAd. If the next ad is also
        // rejected, the slot shows empty, the flag resets and the blocked title is logged. For
        // example, the first rejection sets adRetried to true and retries, and the second sets it
        // to false and stops, so each attempt makes at most one retry.
        if (AdManager.getInstance().isKeyboardApp(headline)) {
            // 主动刷新下广告
            if (!adRetried) {
                adRetried = true;
                bindAd(holder, adUnitId);
            } else {
                adRetried = false;
                holder.showEmptyState();
                TraceLogger.logTraceBlock(context, toOnlineKey(getPlacementKey()), "forbidden_title_ad", "item",
                        TraceLogger.newExtra().put("title", headline == null ? "" : headline));
            }
        } else {
            // For an accepted ad, this clears the retry flag, binds the ad and tags the holder
            // with the reporting name. It then logs an ad_real_show event carrying that name and
            // currentPosition.
            adRetried = false;
            holder.bindAd(nativeAd);
            holder.setSource(toOnlineKey(getPlacementKey()));
            EventTracker.EventExtras eventExtras = EventTracker.newExtra();
            eventExtras.put("n", toOnlineKey(getPlacementKey()));
            eventExtras.put("i", String.valueOf(currentPosition));
            TraceLogger.logTraceEvent(context, toOnlineKey(getPlacementKey()), "ad_real_show", "item", eventExtras);
        }
    }

    public void clearAdPending() {
        // Nothing to do when the flag is already false.
        if (!adPending) {
            return;
        }
        adPending = false;
    }

    /**
     * 卡片类型广告的处理
     *
     * @param holder       广告的ViewHolder
     */
    public void bindAdCard(final AdThemeHolder holder, final String adUnitId, int position) {
        // Unlike the list slot, an empty unit id leaves the card holder untouched.
        if (TextUtils.isEmpty(adUnitId)) {
            return;
        }

        currentPosition = position;
        // Follows the same prefetch-only path as bindAdItemAt while ads are disabled, but passes 0
        // where the list slot passes 1.
        if (!adEnabled) {
            if (AdManager.getInstance().getNativeCount(adUnitId) < 1) {
                AdManager.getInstance().requestNativeAd(1, adUnitId, toOnlineKey(getPlacementKey()), 0, true);
            }
            return;
        }
        // Card ads are bound directly from the cache with no keyboard-app filtering; a miss loads
        // through loadAdCard.
        NativeAd nativeAd = AdManager.getInstance().getNativeAd(adUnitId, 1, toOnlineKey(getPlacementKey()), 0, true);
        if (nativeAd == null) {
            loadAdCard(holder, adUnitId);
        } else {
            holder.bindAd(nativeAd);
        }
    }

    /**
     * Loads one card ad and binds either native format straight to the holder. No ad listener is
     * attached, so this code does nothing to the card when a load fails.
     */
    private void loadAdCard(final AdThemeHolder holder, final String adUnitId) {
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(AppContext.getContext(), adUnitId);
        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                if (holder != null) {
                    holder.bindAd(ad);
                }
            }
        });
        adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                if (holder != null) {
                    holder.bindAd(ad);
                }
            }
        });

        NativeAdOptions.Builder builder = new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(false)
                .setRequestMultipleImages(true)
                .setImageOrientation(1)
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true).build())
                .setAdChoicesPlacement(0);
        NativeAdOptions adOptions = builder.build();
        adLoaderBuilder.withNativeAdOptions(adOptions);

        // Passes a white background colour to the AdMob adapter as a network extra.
        Bundle extras = new Bundle();
        extras.putString("color_bg", "FFFFFF");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(adRequest);
    }

    private void loadAdFromNetwork(final AdViewHolder holder, final String adUnitId) {
        // The holder shows its loading state until a format listener binds an ad or the failure
        // callback shows the empty state.
        holder.showLoading();
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(AppContext.getContext(), adUnitId);
        // Both native formats go through bindAdView, so the keyboard-app filter and the show
        // logging apply to network ads too.
        adLoaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                bindAdView(holder, adUnitId, ad);
            }
        });

        adLoaderBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                bindAdView(holder, adUnitId, ad);
            }
        });
        // On failure the slot shows empty. Both failure and success request one more ad into
        // AdManager's cache for this unit, so later binds can be served from it.
        adLoaderBuilder.withAdListener(new AdLoadListener(toOnlineKey(getPlacementKey()), adUnitId, new DefaultAdListener(toOnlineKey(getPlacementKey()), adUnitId) {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                holder.showEmptyState();
                AdManager.getInstance().requestNativeAd(1, adUnitId, toOnlineKey(getPlacementKey()), 1, true);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdManager.getInstance().requestNativeAd(1, adUnitId, toOnlineKey(getPlacementKey()), 1, true);
            }
        }));

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build())
                .setAdChoicesPlacement(1)
                .build();
        adLoaderBuilder.withNativeAdOptions(adOptions);

        Bundle extras = new Bundle();
        extras.putString("color_bg", "FFFFFF");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        AdLoader adLoader = adLoaderBuilder.build();
        adLoader.loadAd(adRequest);
    }


    /**
     * Turns ads on and redraws the last bound slot, so bindAdItemAt runs again and gets past the
     * disabled check.
     */
    public void enableAds() {
        adEnabled = true;
        if (currentPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(currentPosition);
        }
    }

}
