/*
 * Presenter operations for a VIP pay page: loading with a view and source, purchase and retry,
 * giving up, releasing, and page-type checks.
 */
package com.bralerix.vip;

public interface VipPayContract {
    boolean shouldShowGiveUpDialog();

    void load(VipPayView vipPayView, String source, boolean flag);

    void onGiveUp();

    void release();

    boolean isExpiredVipPage();

    boolean isInterstitialPage();

    boolean isCoolFontPage();

    void purchase(String sku);

    void retryPurchase();
}
