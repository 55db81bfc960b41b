// Stand-in for Google Mobile Ads' RewardedVideoAdListener: the rewarded video lifecycle callbacks.
package com.google.android.gms.ads.reward;

/** Told about a rewarded video. */
public interface RewardedVideoAdListener {

    /** The video has loaded. */
    void onRewardedVideoAdLoaded();

    /** The video has opened. */
    void onRewardedVideoAdOpened();

    /** Playback has started. */
    void onRewardedVideoStarted();

    /** The video has been closed. */
    void onRewardedVideoAdClosed();

    /** The user has left the app from the ad. */
    void onRewardedVideoAdLeftApplication();

    /** Playback has finished. */
    void onRewardedVideoCompleted();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
