/*
 * Shows one ad card in one of three states: a loading indicator, a bound native ad, or an empty
 * fallback that links out. A factory method inflates the card and fixes layoutType, which
 * getAdContentLayout maps to a content layout; inflateContent then fills the title, text, icon,
 * call-to-action and media fields that bindAd later needs. bindAd fills those views from the ad,
 * wraps the content view in an install or content ad view, and puts it into adContainer, falling
 * back to the empty state when wrapping fails. destroyAd releases the ad, its view and the pulse
 * animator, while showLoading and showEmptyState switch states without touching the ad.
 */
package com.bralerix.ui.adapter.holder;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.ui.BaseActivity;
import com.bralerix.util.AppStoreUtils;
import com.bralerix.util2.LogUtil;
import com.bralerix.util2.ViewAnimUtils;
import com.bralerix.widget.AdViewLayout;

import im.amomo.loading.LoadingIndicatorView;

public class AdViewHolder extends RecyclerView.ViewHolder {

    private NativeAdView nativeAdView;
    private AdViewLayout adContainer;
    public AppCompatTextView descView;
    public AppCompatTextView ctaView;
    public AppCompatTextView titleView;
    public AppCompatImageView iconView;
    public AppCompatImageView symbolView;
    public ViewGroup container;
    public ProgressBar progressBar;
    public LoadingIndicatorView loadingView;
    private ObjectAnimator loadingAnimator;
    private View emptyView;
    private MediaView mediaView;
    /**
     * Kept so destroyAd can destroy the ad last bound.
     */
    private NativeAd nativeAd;
    private int layoutType;
    /**
     * Created by inflateContent and reused across binds; createAdView moves it into each new ad
     * view.
     */
    private View contentView;
    private Context context;

    /**
     * Every card layout must contain empty_view, since it is hidden here without a null check; the
     * other lookups may be null and are checked where used.
     */
    public AdViewHolder(View itemView, int layoutType) {
        super(itemView);

        container = (ViewGroup) itemView;
        context = itemView.getContext();
        this.layoutType = layoutType;
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        loadingView = (LoadingIndicatorView) itemView.findViewById(R.id.loading);
        emptyView = itemView.findViewById(R.id.empty_view);
        adContainer = (AdViewLayout) itemView.findViewById(R.id.ad_container);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Each factory inflates a card layout without attaching it and records layout type 1 (normal),
     * 2 (small) or 3 (tiny) for getAdContentLayout.
     */
    public static AdViewHolder createNormalAd(LayoutInflater inflater, ViewGroup parent) {
        CardView itemView = (CardView) inflater.inflate(R.layout.item_ad_mob_normal, parent, false);
        return new AdViewHolder(itemView, 1);
    }

    public static AdViewHolder createSmallAd(LayoutInflater inflater, ViewGroup parent) {
        CardView itemView = (CardView) inflater.inflate(R.layout.item_ad_mob_small, parent, false);
        return new AdViewHolder(itemView, 2);
    }

    public static AdViewHolder createTinyAd(LayoutInflater inflater, ViewGroup parent) {
        CardView itemView = (CardView) inflater.inflate(R.layout.item_ad_mob_tiny, parent, false);
        return new AdViewHolder(itemView, 3);
    }

    /**
     * Nulling the animator lets the next startLoadingAnimation build a fresh one.
     */
    private void cancelLoadingAnimation() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingAnimator = null;
        }
    }

    /**
     * A null view is ignored; the animator is built for the first view passed and then reused, and
     * start is skipped while it already runs, so repeated binds do not restart it.
     */
    private void startLoadingAnimation(View view) {
        if (view == null) {
            return;
        }
        if (loadingAnimator == null) {
            loadingAnimator = ViewAnimUtils.createPulseAnimator(view, false);
        }
        if (!loadingAnimator.isRunning()) {
            loadingAnimator.start();
        }
    }

    /**
     * Returns null on any exception, after logging it, or when the ad is neither an install nor a
     * content ad; callers read null as a failed bind.
     */
    private NativeAdView createAdView(Context context, NativeAd nativeAd, View contentView) {
        NativeAdView adView = null;
        try {
            // A view can have only one parent, so the content view is detached from an earlier
            // bind's ad view before it is added to the new one.
            if (contentView != null && contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            if (nativeAd instanceof NativeAppInstallAd) {
                NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context);
                appInstallAdView.addView(contentView);
                adView = appInstallAdView;
                if (titleView != null) {
                    appInstallAdView.setHeadlineView(titleView);
                }
                if (iconView != null) {
                    appInstallAdView.setIconView(iconView);
                }
                // mediaView may be null when the content layout has no ad_mediaView.
                appInstallAdView.setMediaView(mediaView);

                if (ctaView != null) {
                    appInstallAdView.setCallToActionView(ctaView);
                }
                appInstallAdView.setNativeAd(nativeAd);

            } else if (nativeAd instanceof NativeContentAd) {
                // Content ads register iconView as the logo view, whereas install ads register it
                // as the icon view.
                NativeContentAdView appContentAdView = new NativeContentAdView(context);
                appContentAdView.addView(contentView);
                adView = appContentAdView;
                if (titleView != null) {
                    appContentAdView.setHeadlineView(titleView);
                }
                if (iconView != null) {
                    appContentAdView.setLogoView(iconView);
                }
                appContentAdView.setMediaView(mediaView);

                if (ctaView != null) {
                    appContentAdView.setCallToActionView(ctaView);
                }
                appContentAdView.setNativeAd(nativeAd);
            }

        } catch (Exception e) {
            LogUtil.logError(e);
            return null;
        }
        return adView;
    }

    /**
     * Clears any earlier ad view first and sets the text fields that exist. It loads the icon
     * asynchronously with Glide, center-cropped, with a placeholder color while loading and on
     * error, then wraps and adds the content view.
     */
    private void populateInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        adContainer.removeAllViews();

        if (titleView != null) {
            titleView.setText(nativeAppInstallAd.getHeadline());
        }
        if (descView != null) {
            descView.setText(nativeAppInstallAd.getBody());
        }
        if (iconView != null) {
            if (nativeAppInstallAd.getIcon() != null) {
                Glide.with(iconView.getContext())
                        .load(nativeAppInstallAd.getIcon().getUri())
                        .apply(new RequestOptions().centerCrop()
                                .placeholder(R.color.image_place_holder)
                                .error(R.color.image_place_holder))
                        .into(iconView);
            }
        }
        if (ctaView != null) {
            ctaView.setText(nativeAppInstallAd.getCallToAction());
        }
        // nativeAdView is overwritten on every bind, so null here signals failure to bindAd.
        nativeAdView = createAdView(context, nativeAppInstallAd, getContentView());
        if (nativeAdView != null) {
            adContainer.addView(nativeAdView);
        }
    }

    /**
     * Same steps as populateInstallAd, but the image is the ad's logo and is loaded without
     * center-cropping.
     */
    private void populateContentAd(NativeContentAd contentAppInstallAd) {
        adContainer.removeAllViews();

        if (titleView != null) {
            titleView.setText(contentAppInstallAd.getHeadline());
        }
        if (descView != null) {
            descView.setText(contentAppInstallAd.getBody());
        }
        if (iconView != null) {
            if (contentAppInstallAd.getLogo() != null) {
                Glide.with(iconView.getContext())
                        .load(contentAppInstallAd.getLogo().getUri())
                        .apply(new RequestOptions()
                                .placeholder(R.color.image_place_holder)
                                .error(R.color.image_place_holder))
                        .into(iconView);
            }
        }
        if (ctaView != null) {
            ctaView.setText(contentAppInstallAd.getCallToAction());
        }
        nativeAdView = createAdView(context, contentAppInstallAd, getContentView());
        if (nativeAdView != null) {
            adContainer.addView(nativeAdView);
        }
    }

    /**
     * Does nothing for a null ad or a missing context, or when the host is a BaseActivity
     * reporting itself unavailable or an Activity already destroyed; isDestroyed exists only from
     * API 17, hence the version check.
     */
    public void bindAd(NativeAd ad) {
        if (container == null || container.getContext() == null || ad == null) {
            return;
        }
        if (container.getContext() instanceof BaseActivity && ((BaseActivity) container.getContext()).isUnavailable()) {
            return;
        }
        if (container.getContext() instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) container.getContext()).isDestroyed()) {
            return;
        }
        this.nativeAd = ad;

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Any ad that is not an install ad is cast as a content ad.
        if (ad instanceof NativeAppInstallAd) {
            populateInstallAd((NativeAppInstallAd) ad);
        } else {
            populateContentAd((NativeContentAd) ad);
        }
        // setHasFilled records on the container whether this bind produced an ad view.
        if (nativeAdView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.setHasFilled(true);
        } else {
            showEmptyState();
            adContainer.setHasFilled(false);
        }
        // The pulse runs on the call-to-action view, not on the loading indicators hidden above.
        startLoadingAnimation(ctaView);
    }

    /**
     * Ignored when the card layout has no ad_container.
     */
    public void setSource(String source) {
        if (adContainer != null) {
            adContainer.setSource(source);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Hides the loading views and ad container and brings the empty view to the front; the empty
     * view and its empty_button both open the same external page, and the layout must contain that
     * button.
     */
    public void showEmptyState() {
        if (container == null || container.getContext() == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyView.bringToFront();
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtils.openUrl(v.getContext(), "https://social.example/fanpage");
            }
        });
        emptyView.findViewById(R.id.empty_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppStoreUtils.openUrl(v.getContext(), "https://social.example/fanpage");
            }
        });
    }

    /**
     * Maps layoutType 1, 2 and 3 to the matching content layout and inflates it; any other type
     * returns null and leaves the current content untouched.
     */
    public View getAdContentLayout() {
        int layoutId;
        if (layoutType == 1) {
            layoutId = R.layout.item_ad_mob_normal_content;
        } else if (layoutType == 2) {
            layoutId = R.layout.item_ad_mob_small_content;
        } else if (layoutType == 3) {
            layoutId = R.layout.item_ad_mob_tiny_content;
        } else {
            return null;
        }
        return inflateContent(layoutId);
    }

    /**
     * Inflated with no parent, so the view is not yet attached; createAdView attaches it. Every
     * field looked up here is replaced, and ids missing from the layout leave nulls that the
     * populate methods skip.
     */
    public View inflateContent(int layoutId) {
        contentView = View.inflate(context, layoutId, null);
        iconView = (AppCompatImageView) contentView.findViewById(R.id.ad_icon);
        titleView = (AppCompatTextView) contentView.findViewById(R.id.ad_title);
        descView = (AppCompatTextView) contentView.findViewById(R.id.ad_desc);
        ctaView = (AppCompatTextView) contentView.findViewById(R.id.ad_button);
        symbolView = (AppCompatImageView) contentView.findViewById(R.id.ad_symbol);
        mediaView = (MediaView) contentView.findViewById(R.id.ad_mediaView);

        return contentView;
    }

    /**
     * Shows both progress views in front and hides the ad and empty views; the bound ad itself is
     * kept.
     */
    public void showLoading() {
        if (container == null || container.getContext() == null) {
            return;
        }

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.bringToFront();
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
        }
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the pulse, destroys the ad through its concrete type and then the ad view, nulling
     * both so a second call does nothing more.
     */
    public void destroyAd() {
        cancelLoadingAnimation();

        if (nativeAd != null) {
            if (nativeAd instanceof NativeAppInstallAd) {
                ((NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof NativeContentAd) {
                ((NativeContentAd) nativeAd).destroy();
            }
            nativeAd = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }
}
