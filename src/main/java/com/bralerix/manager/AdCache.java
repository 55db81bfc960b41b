/*
 * Keeps interstitial ads in insertion order with a parallel list of their timestamps, locking on
 * the ad list so that adding, taking by position, clearing and counting keep both lists the same
 * length across threads.
 */
package com.bralerix.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AdCache {
    private List<com.google.android.gms.ads.InterstitialAd> ads;
    private List<Long> timestamps;

    private final static long cacheTimeMillis = TimeUnit.MINUTES.toMillis(60);
    private int loadCount = 0;

    public AdCache() {
        ads = new ArrayList<>();
        timestamps = new ArrayList<>();
    }

    /**
     * Returns null for any index outside 0..size-1; otherwise removes the ad and its timestamp at
     * the same position so the two lists stay aligned, shifting later entries down by one.
     */
    public com.google.android.gms.ads.InterstitialAd takeAd(int adIndex) {
        synchronized (ads) {
            if (adIndex < 0) {
                return null;
            }
            if (adIndex >= ads.size()) {
                return null;
            }
            if (adIndex < ads.size()) {
                com.google.android.gms.ads.InterstitialAd ad = ads.get(adIndex);
                ads.remove(adIndex);
                timestamps.remove(adIndex);
                return ad;
            }
            return null;
        }
    }

    public void clearAds() {
        synchronized (ads) {
            ads.clear();
            timestamps.clear();
        }
    }

    public void addAd(com.google.android.gms.ads.InterstitialAd ad, long timestamp) {
        synchronized (ads) {
            ads.add(ad);
            timestamps.add(timestamp);
        }
    }

    public int size() {
        synchronized (ads) {
            return ads.size();
        }
    }
    public int getLoadCount() { return loadCount; }
}
