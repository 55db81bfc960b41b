package com.bralerix.vip;

/**
 * Operations for a VIP payment flow. load binds it to the view it reports to.
 */
public interface VipPayContract {
    boolean isVip();

    void load(VipPayView vipPayView, String source, boolean flag);

    void refresh();

    void release();

    boolean hasPurchased();

    boolean isPurchasing();

    boolean isLoading();

    void purchase(String sku);

    void destroy();
}
