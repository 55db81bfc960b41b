// Stand-in for the Google Mobile Ads AdMob mediation adapter class, used only as the key of network extras.
package com.google.ads.mediation.admob;

/** Names the AdMob network when extras are attached to an ad request. */
public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
