package com.bralerix.ui;

import android.app.Activity;
import android.content.Context;

import com.bralerix.manager.AdManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitial ad of the sticker store, shown when a sticker detail screen is left. Nothing
 * is shown while the store's unlock dialog is up, or while an ad is already on screen.
 */
public class StickerAdManager {

    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";

    private static StickerAdManager instance;

    private boolean dialogShowing;
    private boolean adShowing;

    public static synchronized StickerAdManager getInstance() {
        if (instance == null) {
            instance = new StickerAdManager();
        }
        return instance;
    }

    public String getAdUnitId() {
        return AD_UNIT_ID;
    }

    /** Starts loading an ad of the given unit so one is ready later. */
    public void preloadAd(Context context, String adUnitId) {
        AdManager.getInstance().loadInterstitial(adUnitId, "sticker_store", null);
    }

    /** Starts loading the store's ad for the placement. */
    public void loadAd(String placement) {
        AdManager.getInstance().loadInterstitial(AD_UNIT_ID, placement, null);
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    /** True while the store's ad or unlock dialog is on screen. */
    public boolean isShowing() {
        return adShowing || dialogShowing;
    }

    /** Shows a loaded ad over the activity, if one is loaded and nothing else is showing. */
    public void showAd(Activity activity, String placement) {
        if (isShowing() || activity == null || activity.isFinishing()) {
            return;
        }
        InterstitialAd ad = AdManager.getInstance().getInterstitialAd(AD_UNIT_ID, 1, placement);
        if (ad == null) {
            return;
        }
        adShowing = true;
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adShowing = false;
            }
        });
        ad.show();
    }
}
