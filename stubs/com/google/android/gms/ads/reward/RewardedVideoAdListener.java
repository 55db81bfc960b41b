// Stand-in for Google Mobile Ads' RewardedVideoAdListener: the rewarded video lifecycle callbacks.
package com.google.android.gms.ads.reward;

/**
 * Told about a rewarded video. a() to f() are the names the app implements for
 * onRewardedVideoAdLoaded, onRewardedVideoAdOpened, onRewardedVideoStarted,
 * onRewardedVideoAdClosed, onRewardedVideoAdLeftApplication and onRewardedVideoCompleted.
 */
public interface RewardedVideoAdListener {

    /** The video has loaded (onRewardedVideoAdLoaded). */
    void a();

    /** The video has opened (onRewardedVideoAdOpened). */
    void b();

    /** Playback has started (onRewardedVideoStarted). */
    void c();

    /** The video has been closed (onRewardedVideoAdClosed). */
    void d();

    /** The user has left the app from the ad (onRewardedVideoAdLeftApplication). */
    void e();

    /** Playback has finished (onRewardedVideoCompleted). */
    void f();

    void onRewarded(RewardItem reward);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
