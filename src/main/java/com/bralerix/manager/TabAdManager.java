/*
 * Counts tab clicks and shows an interstitial ad on every (N+1)-th click, where N comes from the
 * remote-config key "t_c_i". When no interstitial is ready for the tab ad unit, it asks AdManager
 * to load one, so that a later qualifying click can show it. Both public methods return early when
 * the frequency is below 1 or when AdManager.shouldShowAds returns true.
 */
package com.bralerix.manager;

import com.kikatech.config.RemoteConfig;

public class TabAdManager {

    private static TabAdManager instance;
    private long elapsedCount = 0;
    private int adFrequency = 0;

    private TabAdManager() {
        // The value is read once, when the singleton is created; text that does not parse as an
        // integer becomes 0, which turns the feature off.
        String tac = RemoteConfig.getInstance().getString("t_c_i", "0");

        try {
            adFrequency = Integer.parseInt(tac);
        } catch (Exception e) {
            adFrequency = 0;
        }

    }

    public static TabAdManager getInstance() {
        if (instance == null) {
            synchronized (TabAdManager.class) {
                if (instance == null) {
                    instance = new TabAdManager();
                }
            }
        }
        return instance;
    }

    public void showTabAd() {
        if (adFrequency < 1 || AdManager.getInstance().shouldShowAds()) {
            return;
        }
        AdManager.getInstance().loadInterstitial("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", "tab", null);
    }

    public void onTabClicked() {
        if (adFrequency < 1 || AdManager.getInstance().shouldShowAds()) {
            return;
        }
        elapsedCount++;
        // show an ad on every (adFrequency + 1)-th tab click
        if (elapsedCount % (adFrequency + 1) != 0) {
            return;
        }
        // With adFrequency 2 the code reaches this point on clicks 3, 6, 9 and so on; the event is
        // logged to Firebase only (flag 2), even when no ad is ready.
        int tabCount = AdManager.getInstance().getInterstitialCount("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AnalyticsManager.getInstance().logEventWithFlags("click_tab_should_show_ad",
                null, 2);
        if (tabCount > 0) {
            com.google.android.gms.ads.InterstitialAd interstitialAd = AdManager.getInstance()
                    .getInterstitialAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 1, "tab");
            if (interstitialAd != null && !AdManager.getInstance().shouldShowAds()) {
                interstitialAd.show();
            }
        } else {
            showTabAd();
        }

    }

}
