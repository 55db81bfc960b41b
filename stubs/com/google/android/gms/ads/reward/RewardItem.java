// Stand-in for Google Mobile Ads' RewardItem: the reward a rewarded video grants.
package com.google.android.gms.ads.reward;

/** A reward; the stand-in never grants one, and the app reads nothing from it. */
public interface RewardItem {
}
