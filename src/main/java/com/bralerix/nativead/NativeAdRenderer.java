/*
 * Builds an AdMob native ad view for an activity and releases the ad afterwards.
 * createNativeAdView takes an ad from the AdManager singleton and wraps the caller's layout in an
 * app-install or content ad view, depending on the ad's type. It then fills the headline, icon or
 * logo, call-to-action, body and media views and registers them with the wrapper. destroy later
 * frees that same ad, kept in the nativeAd field between the two calls. A missing icon view is
 * skipped when binding the image, but any other missing view throws and makes the build return
 * null.
 */
package com.bralerix.nativead;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.manager.AdManager;
import com.bralerix.ui.InterstitialActivity;

public class NativeAdRenderer {

    protected ViewGroup container;
    /**
     * Last ad fetched by createNativeAdView; read and cleared by destroy.
     */
    private com.google.android.gms.ads.formats.NativeAd nativeAd;
    private InterstitialActivity activity;
    private ViewGroup parentContainer;

    /**
     * The activity is used as the Context for the wrapper views built later.
     */
    public NativeAdRenderer(InterstitialActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns the wrapper view with viewGroup as its child, or null when the ad is of neither
     * supported type or any step throws. The two ids and the fixed arguments go unchanged to
     * AdManager.getNativeAd.
     */
    public View createNativeAdView(ViewGroup viewGroup, String admobId, String adMobSubId) {
        nativeAd = AdManager.getInstance().getNativeAd(admobId, 0, adMobSubId, 3, true);
        try {
            // Makes the caller's layout fill the wrapper it is about to be added to; this runs
            // even when no ad comes back.
            viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Stays null when the ad is of neither type, including a null ad, since instanceof is
            // false for null, so the method then returns null.
            NativeAdView nativeAdView = null;
            if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(activity);
                nativeAdView = appInstallAdView;
                appInstallAdView.addView(viewGroup);
                TextView titleTv = (TextView) viewGroup.findViewById(R.id.nativeAdTitle);
                titleTv.setText(((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).getHeadline());

                ImageView iconImageView = (ImageView) viewGroup.findViewById(R.id.nativeAdIcon);
                com.google.android.gms.ads.formats.NativeAd.Image icon = ((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).getIcon();
                // The icon is optional: a missing image or a missing icon view leaves the view as
                // it is instead of failing.
                if (icon != null && iconImageView != null) {
                    iconImageView.setImageDrawable(icon.getDrawable());
                }

                TextView callOnActionTv = (TextView) viewGroup.findViewById(R.id.nativeAdCallToAction);
                callOnActionTv.setText(((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).getCallToAction());
                TextView descTv = (TextView) viewGroup.findViewById(R.id.nativeAdBody);
                descTv.setText(((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).getBody());
                MediaView nativeAdImgView = (MediaView) viewGroup.findViewById(R.id.nativeAdImg);
                // Images that the media view adds later get adjustViewBounds, so they resize to
                // keep the drawable's aspect ratio.
                nativeAdImgView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
                // Asset views are registered before setNativeAd, so the wrapper already knows
                // every asset view when the ad is attached.
                appInstallAdView.setHeadlineView(titleTv);
                appInstallAdView.setIconView(iconImageView);
                appInstallAdView.setCallToActionView(callOnActionTv);
                appInstallAdView.setBodyView(descTv);
                appInstallAdView.setMediaView(nativeAdImgView);
                appInstallAdView.setNativeAd((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd);
            } else if (nativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                NativeContentAdView contentAdView = new NativeContentAdView(activity);
                nativeAdView = contentAdView;
                contentAdView.addView(viewGroup);
                TextView titleTv = (TextView) viewGroup.findViewById(R.id.nativeAdTitle);
                titleTv.setText(((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).getHeadline());

                ImageView iconImageView = (ImageView) viewGroup.findViewById(R.id.nativeAdIcon);
                // Content ads expose a logo rather than an icon; it is shown in the same
                // nativeAdIcon view and registered through setLogoView below.
                com.google.android.gms.ads.formats.NativeAd.Image icon = ((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).getLogo();
                if (icon != null && iconImageView != null) {
                    iconImageView.setImageDrawable(icon.getDrawable());
                }

                TextView callOnActionTv = (TextView) viewGroup.findViewById(R.id.nativeAdCallToAction);
                callOnActionTv.setText(((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).getCallToAction());
                TextView descTv = (TextView) viewGroup.findViewById(R.id.nativeAdBody);
                descTv.setText(((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).getBody());
                MediaView nativeAdImgView = (MediaView) viewGroup.findViewById(R.id.nativeAdImg);
                nativeAdImgView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });
                // Same order as the app-install branch: asset views first, the ad last.
                contentAdView.setMediaView(nativeAdImgView);
                contentAdView.setHeadlineView(titleTv);
                contentAdView.setLogoView(iconImageView);
                contentAdView.setCallToActionView(callOnActionTv);
                contentAdView.setBodyView(descTv);
                contentAdView.setNativeAd((com.google.android.gms.ads.formats.NativeContentAd) nativeAd);
            }

            return nativeAdView;
        } catch (Exception e) {
        }
        // Reached only after an exception, for example a NullPointerException from a missing
        // required view or a ClassCastException from a view of the wrong type; the exception is
        // discarded.
        return null;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * Always true; no condition is checked.
     */
    public boolean canShow() {
        return true;
    }

    /**
     * True only when AdManager reports at least one native ad for this placement id; a count of
     * zero or below gives false.
     */
    public boolean hasCachedAd(String placementId) {
        return AdManager.getInstance().getNativeCount(placementId) > 0;
    }

    /**
     * Releases the ad through its format's own destroy and clears the field, so a second call, or
     * a call before any ad was fetched, does nothing.
     */
    public void destroy() {
        if (nativeAd != null) {
            if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                ((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).destroy();
            } else if (nativeAd instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                ((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).destroy();
            }
            nativeAd = null;
        }
    }

    public void setParentContainer(ViewGroup parentContainer) {
        this.parentContainer = parentContainer;
    }
}
