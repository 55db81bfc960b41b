/*
 * Loads a native ad for a detail screen, builds its view and puts it into the given container.
 * refreshAd chooses either a fresh load through AdManager's fallback loader or an ad AdManager
 * already holds. Both paths end in onAdLoaded when an ad is usable, and otherwise fall back to
 * loadAd, which requests a single native ad with its own listener. onAdLoaded rejects ads whose
 * headline is empty or flagged by isKeyboardApp, allowing one retry, then inflates an install or
 * content layout and shows it. The ad and its view are kept in fields so destroyAd can release
 * them.
 */
package com.bralerix.nativead;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.kikatech.config.RemoteConfig;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.application.AppContext;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.util2.NetworkUtils2;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.ui.BaseDetailActivity;
import com.bralerix.ui.ThemeDetailActivity;
import com.bralerix.widget.AdViewLayout;

import im.amomo.loading.LoadingIndicatorView;

public class AdDownloadController {

    /**
     * Used only to look up the place_holder view while building an ad view.
     */
    private BaseDetailActivity activity;
    protected View contentView;

    private AdViewLayout adContainer;
    private LoadingIndicatorView loadingView;
    /**
     * Starts as the view passed in, but each create...View call replaces it with the icon view of
     * the newly inflated layout, so later visibility changes apply to that view; the null checks
     * cover a layout without it.
     */
    private AppCompatImageView bannerImage;

    private NativeAd ad;
    private NativeAdView adView;

    /**
     * True while the one allowed reload after a rejected headline is pending, so a flagged
     * headline causes at most one reload in a row.
     */
    private boolean titleRetried = false;

    public AdDownloadController(BaseDetailActivity activity, LoadingIndicatorView loadingView,
                                AppCompatImageView bannerImage, AdViewLayout adContainer, View contentView) {
        this.activity = activity;
        this.loadingView = loadingView;
        this.bannerImage = bannerImage;
        this.adContainer = adContainer;
        this.contentView = contentView;
    }

    /**
     * The headline is read by concrete type. An ad of neither type leaves it null and is treated
     * like an ad with no title.
     */
    private void onAdLoaded(NativeAd ad) {
        this.ad = ad;
        String adHeadline = null;
        String logCall = null, adTypeLog = null;
        if (ad instanceof NativeAppInstallAd) {
            adHeadline = (String) ((NativeAppInstallAd) ad).getHeadline();
            logCall = "onAppInstallAdLoaded";
            adTypeLog = "AppInstallAd";
        } else if (ad instanceof NativeContentAd) {
            adHeadline = (String) ((NativeContentAd) ad).getHeadline();
            logCall = "onContentAdLoaded";
            adTypeLog = "ContentAd";
        }
        // With no headline the spinner is hidden and nothing is shown; the error is logged only
        // when the ad type was recognised.
        if (TextUtils.isEmpty(adHeadline)) {
            loadingView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(logCall))
                LogUtil.logError(new Exception(logCall + "! no title!"));

            return;
        }
        // Example: the first load returns a headline flagged by isKeyboardApp, so titleRetried
        // becomes true and loadAd runs. If the reload is flagged too, the spinner hides, the flag
        // resets for the next refresh and a forbidden_title_ad event is logged, with nothing
        // shown.
        if (AdManager.getInstance().isKeyboardApp(adHeadline)) {
            if (!titleRetried) {
                titleRetried = true;
                loadAd();
            } else {
                loadingView.setVisibility(View.GONE);
                titleRetried = false;
                if (!TextUtils.isEmpty(adTypeLog))
                    TraceLogger.logEvent(AppContext.getContext(), "details", "forbidden_title_ad", "item",
                            TraceLogger.newParams().put("title", adHeadline).put("type", adTypeLog));
            }
            return;
        }
        // An accepted ad ends the retry cycle. Only a recognised type gets a headline and reaches
        // this point, so the cast in the else branch holds.
        titleRetried = false;
        if (ad instanceof NativeAppInstallAd) {
            adView = createAppInstallView((NativeAppInstallAd) ad);
        } else {
            adView = createContentView((NativeContentAd) ad);
        }
        loadingView.setVisibility(View.GONE);

        // By now bannerImage refers to the icon view inside the new layout, set by the create
        // method.
        if (bannerImage != null)
            bannerImage.setVisibility(View.VISIBLE);
        adContainer.setVisibility(View.VISIBLE);
        // The ad view is inserted at index 0, ahead of any children already in the container. Both
        // refresh paths clear setHasFilled before they load.
        adContainer.addView(adView, 0);
        adContainer.setHasFilled(true);
        //trace ad real show
        TraceLogger.logRealTimeEvent(AppContext.getContext(), getEventPage(), "ad_real_show", "item", null);
    }

    /**
     * Warms AdManager for a placement ahead of display. The third argument is 1 when the network
     * is available and 0 otherwise, the same flag every AdManager call in this class passes.
     */
    public static void preloadAd(String placement) {
        AdManager.getInstance().loadAdsWithFallback(1,
                placement, NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0, null,
                "ca-app-pub-3940256099942544/1033173712", "ca-app-pub-3940256099942544/1033173712");
    }

    /**
     * Ads are enabled only when the remote value is exactly "1"; a missing key yields the default
     * "0", which disables them.
     */
    public static boolean isAdEnabled() {
        return "1".equals(RemoteConfig.getInstance().getString("t_d_m_h_p", "0"));
    }

    /**
     * Issues a request only when AdManager's native request count for the placement is zero or
     * less; otherwise it returns without touching the views. On load the ad is fetched from
     * AdManager again, and on failure the container is hidden.
     */
    private void loadAd() {
        if (AdManager.getInstance().getNativeRequestCount(getAdPlacement()) <= 0) {
            AdManager.getInstance().requestNativeAdWithListener(1,
                    getAdPlacement(), getAdUnitKey(),
                    NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0, false,  new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // canShowAd is checked when the ad arrives, not when it was requested;
                            // if it is false, the ad stays with AdManager and nothing is shown.
                            if (canShowAd()) {
                                NativeAd ad = AdManager.getInstance().getNativeAd(getAdPlacement(), 1, getAdUnitKey(), NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0, false);
                                if (ad != null) {
                                    AdDownloadController.this.ad = ad;
                                    AdDownloadController.this.onAdLoaded(ad);
                                }
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            adContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * 构造App安装广告view
     */
    public NativeAppInstallAdView createAppInstallView(NativeAppInstallAd appInstallAd) {
        // The layout is inflated without a parent so onAdLoaded can add it to the container. The
        // headline, body, CTA and icon views are registered with the ad view, and the ad is
        // attached with setNativeAd only after its views are filled.
        final NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(
                AppContext.getContext()).inflate(R.layout.detail_ad_admob_app_install_ad_view, null, false);
        AppCompatTextView adTitle = (AppCompatTextView) adView.findViewById(R.id.ad_title);
        AppCompatTextView adDesc = (AppCompatTextView) adView.findViewById(R.id.ad_desc);
        AppCompatButton adCta = (AppCompatButton) adView.findViewById(R.id.ad_button);
        AppCompatImageView adIcon = (AppCompatImageView) adView.findViewById(R.id.ad_icon);
        // This replaces the controller's bannerImage field, which onAdLoaded then makes visible.
        bannerImage = (AppCompatImageView) adView.findViewById(com.drarino.appkit.R.id.icon);

        ViewAnimUtils.setPressAnimation(adCta, true);

        adView.setCallToActionView(adCta);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adDesc);
        adView.setIconView(adIcon);

        // The icon is optional; without one the icon view keeps its layout default.
        if (appInstallAd.getIcon() != null)
            Glide.with(adIcon.getContext()).load(appInstallAd.getIcon().getUri()).into(adIcon);

        adTitle.setText(appInstallAd.getHeadline());
        adCta.setText(appInstallAd.getCallToAction());
        adDesc.setText(appInstallAd.getBody());

        // While the detail content is visible, the activity's place_holder text mirrors the CTA
        // label; if the view is absent, this step is skipped.
        if (contentView.getVisibility() == View.VISIBLE) {
            AppCompatTextView placeHolder = (AppCompatTextView) activity.findViewById(R.id.place_holder);
            if (placeHolder != null) {
                placeHolder.setVisibility(View.VISIBLE);
                placeHolder.setText(adCta.getText());
            }
        }
        adView.setNativeAd(appInstallAd);

        return adView;
    }

    /**
     * 构造App内容广告view
     */
    public NativeContentAdView createContentView(NativeContentAd contentAd) {
        // Works like the install layout, except no icon view is registered, the logo (if any)
        // fills the icon slot and the CTA shows a fixed string resource instead of ad text.
        final NativeContentAdView adView = (NativeContentAdView) LayoutInflater.from(
                AppContext.getContext()).inflate(R.layout.detail_ad_admob_content_ad_view, null, false);
        AppCompatTextView adTitle = (AppCompatTextView) adView.findViewById(R.id.ad_title);
        AppCompatTextView adDesc = (AppCompatTextView) adView.findViewById(R.id.ad_desc);
        AppCompatButton adCta = (AppCompatButton) adView.findViewById(R.id.ad_button);
        AppCompatImageView adIcon = (AppCompatImageView) adView.findViewById(R.id.ad_icon);
        bannerImage = (AppCompatImageView) adView.findViewById(com.drarino.appkit.R.id.icon);

        ViewAnimUtils.setPressAnimation(adCta, true);

        adView.setCallToActionView(adCta);
        adView.setHeadlineView(adTitle);
        adView.setBodyView(adDesc);

        if (contentAd.getLogo() != null) {
            Glide.with(adIcon.getContext()).load(contentAd.getLogo().getUri()).into(adIcon);
        }

        adTitle.setText(contentAd.getHeadline());
        adCta.setText(R.string.label_go_key);
        adDesc.setText(contentAd.getBody());

        if (contentView.getVisibility() == View.VISIBLE) {
            AppCompatTextView placeHolder = (AppCompatTextView) activity.findViewById(R.id.place_holder);
            if (placeHolder != null) {
                placeHolder.setVisibility(View.VISIBLE);
                placeHolder.setText(adCta.getText());
            }
        }
        adView.setNativeAd(contentAd);

        return adView;
    }

    /**
     * A fresh load runs only when the remote flag is on and the activity's simple class name
     * equals ThemeDetailActivity's. Any other activity, including a subclass with a different
     * name, reuses a cached ad.
     */
    public void refreshAd() {
        if (isAdEnabled() && ThemeDetailActivity.class.getSimpleName().equals(activity.getClass().getSimpleName())) {
            loadAdWithCallback();
        } else {
            showCachedAd();
        }
    }

    /**
     * Resets the container and shows the spinner before loading. Example: on failure, or on a
     * success where the ad is null or canShowAd is false, it falls back to loadAd; only a usable
     * ad reaches onAdLoaded.
     */
    public void loadAdWithCallback() {
        adContainer.setHasFilled(false);
        loadingView.setVisibility(View.VISIBLE);
        if (bannerImage != null)
            bannerImage.setVisibility(View.GONE);
        // getAdUnitKey is passed where preloadAd passes a placement, and the key reported on
        // success is then used as the placement to fetch the ad.
        AdManager.getInstance().loadAdsWithFallback(1,
                getAdUnitKey(), NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0,
                new AdLoadCallback() {
                    @Override
                    public void onLoadStart() {}

                    @Override
                    public void onLoadFailed(String errorMsg) {
                        adContainer.setVisibility(View.GONE);
                        AdDownloadController.this.loadAd();
                    }

                    @Override
                    public void onLoadSuccess(String unitKey) {
                        NativeAd ad = AdManager.getInstance().getNativeAd(unitKey, 1,
                                getAdUnitKey(), NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0, false);
                        if (ad == null || !canShowAd()) {
                            AdDownloadController.this.loadAd();
                            return;
                        }
                        AdDownloadController.this.ad = ad;
                        onAdLoaded(ad);
                    }
                }, "ca-app-pub-3940256099942544/1033173712", "ca-app-pub-3940256099942544/1033173712");
    }

    /**
     * Same reset as loadAdWithCallback, then uses an ad AdManager already holds for the placement;
     * if there is none, loadAd requests one.
     */
    public void showCachedAd() {
        adContainer.setHasFilled(false);
        loadingView.setVisibility(View.VISIBLE);
        if (bannerImage != null)
            bannerImage.setVisibility(View.GONE);
        NativeAd ad = AdManager.getInstance().getNativeAd(getAdPlacement(), 1,
                getAdUnitKey(), NetworkUtils2.isNetworkAvailable(AppContext.getContext()) ? 1 : 0, false);
        if (ad != null) {
            this.ad = ad;
            onAdLoaded(ad);
        } else {
            loadAd();
        }
    }

    /**
     * Releases the ad by its concrete type, then its view. The view is destroyed only when an ad
     * is held, and the ad field keeps its reference afterwards.
     */
    public void destroyAd() {
        if (ad != null) {
            if (ad instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) ad).destroy();
            } else if (ad instanceof NativeContentAd) {
                ((NativeContentAd) ad).destroy();
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
        }
    }

    /**
     * Default hooks returning fixed values; they are public and non-final, so subclasses can
     * override them. getEventPage names the page for the ad_real_show event.
     */
    public String getEventPage() {
        return "";
    }

    public String getAdUnitKey() {
        return "";
    }

    public String getAdPlacement() {
        return "";
    }

    public boolean canShowAd() {
        return true;
    }
}
