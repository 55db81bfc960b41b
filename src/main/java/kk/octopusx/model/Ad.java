package kk.octopusx.model;

/**
 * Base of the ad models HttpAdClient.requestAd delivers: BannerAd, NativeAd or VideoAd.
 */
public abstract class Ad {
}
