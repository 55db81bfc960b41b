/*
 * Caches native ads in insertion order with a parallel list of timestamps under a lock on the ad
 * list, like AdCache, but it also destroys the ads it drops: all of them in clearAds, and those
 * older than sixty minutes when countValidAds scans.
 */
package com.bralerix.manager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NativeAdCache {
    private List<com.google.android.gms.ads.formats.NativeAd> nativeAds;
    private List<Long> timestamps;

    private final static long expiryMillis = TimeUnit.MINUTES.toMillis(60);
    private int loadCount = 0;

    public NativeAdCache() {
        nativeAds = new ArrayList<>();
        timestamps = new ArrayList<>();
    }

    /**
     * Out-of-range indexes give null. The ad taken out is not destroyed, so from then on the
     * caller is responsible for it.
     */
    public com.google.android.gms.ads.formats.NativeAd takeAd(int adIndex) {
        synchronized (nativeAds) {
            if (adIndex < 0) {
                return null;
            }
            if (adIndex >= nativeAds.size()) {
                return null;
            }
            if (adIndex < nativeAds.size()) {
                com.google.android.gms.ads.formats.NativeAd ad = nativeAds.get(adIndex);
                nativeAds.remove(adIndex);
                timestamps.remove(adIndex);
                return ad;
            }
            return null;
        }
    }

    public void clearAds() {
        synchronized (nativeAds) {
            // Each ad is destroyed before the lists are cleared; anything that is not an
            // app-install ad is cast to a content ad.
            for (int i = 0; i < nativeAds.size(); i++) {
                com.google.android.gms.ads.formats.NativeAd nativeAd = nativeAds.get(i);
                if (nativeAd instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                    ((com.google.android.gms.ads.formats.NativeAppInstallAd) nativeAd).destroy();
                } else {
                    ((com.google.android.gms.ads.formats.NativeContentAd) nativeAd).destroy();
                }
            }
            nativeAds.clear();
            timestamps.clear();
        }
    }

    /**
     * The timestamp must be wall-clock milliseconds, since countValidAds compares it with
     * System.currentTimeMillis.
     */
    public void addAd(com.google.android.gms.ads.formats.NativeAd ad, long timestamp) {
        synchronized (nativeAds) {
            nativeAds.add(ad);
            timestamps.add(timestamp);
        }
    }

    public int size() {
        synchronized (nativeAds) {
            return nativeAds.size();
        }
    }

    /**
     * Removes and destroys entries whose age exceeds expiryMillis, then counts the remaining
     * non-null ads. Example: an ad stamped 61 minutes ago is dropped, while one stamped 59 minutes
     * ago is counted.
     */
    public int countValidAds() {
        synchronized (nativeAds) {
            int result = 0;
            for (int i = 0; i < nativeAds.size(); i++) {
                if (System.currentTimeMillis() - timestamps.get(i) > expiryMillis) {
                    timestamps.remove(i);
                    com.google.android.gms.ads.formats.NativeAd expired = nativeAds.remove(i);
                    if (expired instanceof com.google.android.gms.ads.formats.NativeAppInstallAd) {
                        ((com.google.android.gms.ads.formats.NativeAppInstallAd) expired).destroy();
                    } else if (expired instanceof com.google.android.gms.ads.formats.NativeContentAd) {
                        ((com.google.android.gms.ads.formats.NativeContentAd) expired).destroy();
                    }
                    // Removal shifts the next entry into index i, so stepping back makes the loop
                    // check that entry instead of skipping it.
                    i -= 1;
                } else {
                    com.google.android.gms.ads.formats.NativeAd nativeAd = nativeAds.get(i);
                    if (nativeAd != null) {
                        result += 1;
                    }
                }
            }
            return result;
        }
    }

    public int getLoadCount() { return loadCount; }
}
