/*
 * Drives the VIP purchase screen. load stores the view and entry source, queries subscription SKU
 * prices from the billing manager, and logs the page visit. purchase launches the billing flow
 * and, on success, routes the result to the view according to the source. While billing is
 * unavailable or not ready, setup is retried a limited number of times, and each completed setup
 * runs the price query again. A cancelled purchase arms a one-time give-up dialog, and release
 * drops the view so that late billing callbacks return early.
 */
package com.bralerix.vip;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.kikatech.config.RemoteConfig;
import com.bralerix.adconfig.AdPlacementConfig;
import com.bralerix.analytics.EventTracker;
import com.bralerix.application.AppContext;
import com.bralerix.billing.BillingManager;
import com.bralerix.billing.OwnSkuDetail;
import com.bralerix.inputmethod.log.TraceLogger;
import com.bralerix.manager.AdManager;
import com.bralerix.manager.AnalyticsManager;
import com.bralerix.manager.VipSquareHelper;
import com.bralerix.manager.VipStatusTracker;
import com.bralerix.util2.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPurchasePresenter implements VipPayContract {
    private VipPayView view;
    /**
     * Budget for retryBillingSetup. Every call lowers it, including calls that end up not starting
     * setup, and it is never replenished.
     */
    private int retryCount = 3;
    /**
     * Set from load's dialogStyle. hideLoading clears it on the first purchase callback, so the
     * auto-show count is reset at most once, and release raises it only if no callback arrived
     * first.
     */
    private boolean inDialog;
    private String source;
    
    /**
     * giveUpEnabled limits the give-up dialog to one showing, userCancelled is set when billing
     * reports a cancel, and pendingSku is the last SKU sent to the billing flow.
     */
    private boolean giveUpEnabled = true;
    private boolean userCancelled = false;
    private String pendingSku = "";

    @Override
    public void load(VipPayView view, String source, boolean dialogStyle) {
        this.view = view;
        this.source = source;
        this.inDialog = dialogStyle;
        loadSkuPrices();
        logVipPageEnter();
    }

    private void loadSkuPrices() {
        if (view == null) {
            return;
        }

        BillingManager manager = AppContext.getBillingManager();
        // response code 3: billing unavailable
        if (manager == null || (manager != null && manager.getBillingClientResponseCode() == 3)) {
            // With no manager, or with billing unavailable, the error is shown and a setup retry
            // is attempted.
            view.showError("Request failed");
            retryBillingSetup();
            return;
        }

        if (!AppContext.isBillingReady()) {
            // A manager that is not ready yet gets no error; the setup callback in
            // retryBillingSetup calls this method again.
            retryBillingSetup();
            return;
        }

        // Builds the query list from stringListC in its original order, leaving out any entry that
        // is also in stringListG.
        List<String> skuList = new ArrayList<>();
        for (String s : AdPlacementConfig.stringListC) {
            if (!AdPlacementConfig.stringListG.contains(s)) {
                skuList.add(s);
            }
        }
        // An inactive view skips the query entirely.
        if (!view.isActive()) {
            return;
        }
        manager.querySkuDetailsAsync("subs", skuList, (responseCode, skuDetailsList) -> {
            // View released, just return
            if (view == null) {
                return;
            }
            // Fewer details than requested SKUs counts as failure, so every queried SKU must come
            // back.
            if (skuDetailsList == null || skuDetailsList.size() < skuList.size()) {
                view.showError("Request failed");
                return;
            }
            try {
                int last = skuDetailsList.size() - 1;
                // An empty result passes the size check only when the query list was empty; this
                // returns before any indexing.
                if (last < 0) {
                    return;
                }
                OwnSkuDetail yearSkuDetail, monthSkuDetail;
                // Only the first and last details are used. Whichever of them matches the first
                // queried SKU becomes yearSkuDetail and the other becomes monthSkuDetail; if
                // neither matches, the first is taken as yearSkuDetail. With a single result, both
                // come from the same element.
                if (skuList.get(0).equals(skuDetailsList.get(last).getSku())) {
                    yearSkuDetail = new OwnSkuDetail(skuDetailsList.get(last).getSku(), skuDetailsList.get(last).c(), skuDetailsList.get(last).d(), skuDetailsList.get(last).e());
                    monthSkuDetail = new OwnSkuDetail(skuDetailsList.get(0).getSku(), skuDetailsList.get(0).c(), skuDetailsList.get(0).d(), skuDetailsList.get(0).e());
                } else {
                    yearSkuDetail = new OwnSkuDetail(skuDetailsList.get(0).getSku(), skuDetailsList.get(0).c(), skuDetailsList.get(0).d(), skuDetailsList.get(0).e());
                    monthSkuDetail = new OwnSkuDetail(skuDetailsList.get(last).getSku(), skuDetailsList.get(last).c(), skuDetailsList.get(last).d(), skuDetailsList.get(last).e());
                }
                view.showPrice(yearSkuDetail.getPrice());
                // showYearlyPrice receives a value derived from monthSkuDetail, not from
                // yearSkuDetail.
                view.showYearlyPrice(monthSkuDetail.getOriginalPrice(12f));
                view.showContent();
                if ("Keyboard_Menu_Vip".equals(source)) {
                    // red point
                    PrefUtils.putBoolean(AppContext.getContext(), "KEYBOARD_MENU_VIP_RED_POINT", true);
                }
            } catch (Exception e) {
                // Exceptions while building the details or updating the view are only printed, and
                // the view keeps whatever it showed before.
                e.printStackTrace();
            }
        });
    }

    @Override
    public void purchase(String sku) {
        if (AppContext.getBillingManager() == null || (AppContext.getBillingManager() != null && AppContext.getBillingManager().getBillingClientResponseCode() == 3)) {
            // The same availability check as loadSkuPrices, but here no setup retry follows.
            view.showError("Request failed");
            return;
        }
        BillingManager billingManager = AppContext.getBillingManager();
        if (null != billingManager) {
            //查询订阅
            final List<Purchase> subsData = AdManager.getInstance().getPurchases();
            ArrayList<String> subSkus = new ArrayList<>();
            if (subsData != null) {
                for (Purchase purchase : subsData) {
                    // Collects owned purchases whose SKU appears in any of the listed groups and
                    // passes them to the billing flow together with the new SKU.
                    if (AdPlacementConfig.stringListA.contains(purchase.getSku())
                            || AdPlacementConfig.stringListA.contains(purchase.getSku())
                            || AdPlacementConfig.stringListB.contains(purchase.getSku())
                            || AdPlacementConfig.stringListC.contains(purchase.getSku())
                            || AdPlacementConfig.stringListD.contains(purchase.getSku())) {
                        subSkus.add(purchase.getSku());
                    }
                }
            }

            // Remembered before launching, so retryPurchase and shouldShowGiveUpDialog can use it
            // even if the flow fails.
            pendingSku = sku;

            //拉起支付流程
            billingManager.initiatePurchaseFlow(view.getActivity(), sku, subSkus, "subs", new BillingManager.PurchasesListener() {
                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    // hideLoading runs before the view check, so the auto-show count is reset even
                    // when the callback arrives after release.
                    hideLoading();
                    if (view == null) {
                        return;
                    }
                    // response code 1: user canceled
                    if (responseCode == 1) {
                        // A cancel shows no error; it only arms the give-up dialog.
                        userCancelled = true;
                        return;
                    }
                    // response code 0: OK
                    if (responseCode != 0) {
                        view.showError("Request failed");
                        return;
                    }
                    if (purchases == null) {
                        view.showError("Request failed");
                        return;
                    }
                    // Stores the returned purchases in AdManager, then turns on ad blocking only
                    // if its purchase check passes.
                    AdManager.getInstance().setPurchases(purchases);
                    if (AdManager.getInstance().isPurchaseCheckPassed()) {
                        AdManager.getInstance().setAdBlock(true);
                    }
                    // bi
                    logPurchaseSuccess(sku);
                    VipStatusTracker.reportValidVipIfNeeded();
                    // result
                    handlePurchaseResult();
                }
            });
        } else {
            view.showError("Request failed");
        }

        // The click event is logged once the availability check above has passed, before the flow
        // reports any result, and also when the manager turned out to be null.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("skuId", sku);
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(),
                "square_new_purchase_vip", "click", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_new_purchase_vip_click", extras.getBundle(), 2);
    }

    private void retryBillingSetup() {
        // Once three calls have been made, this does nothing and pricing is never loaded again.
        if (retryCount <= 0) {
            return;
        }
        retryCount--;
        if (AppContext.getBillingManager() == null || !AppContext.isBillingReady()) {
            // When setup completes, the price query runs again; that query may call back here and
            // use up another retry.
            AppContext.setupBilling(new BillingManager.SetupListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    loadSkuPrices();
                }
            });
        }
    }

    private void showLoading() {
        // Raises VipSquareHelper's auto-show count only while the screen is dialog style and no
        // purchase callback has cleared inDialog.
        if (inDialog) {
            VipSquareHelper.incrementAutoShowCount();
        }
    }

    private void hideLoading() {
        // Resets the count and clears inDialog, so only the first call has any effect.
        if (inDialog) {
            inDialog = false;
            VipSquareHelper.resetAutoShowCount();
        }
    }

    private void handlePurchaseResult() {
        if (view == null) {
            return;
        }
        // Routes by entry source: three sources keep the page and refresh its content, several
        // close the page, two close it with a result, and any other source refreshes the content.
        switch (source) {
            case "Page_Sticker2Store_activity":
            case "Page_Sticker2Store_Optimize_activity":
            case "Keyboard_Menu_Vip":
                view.showContent();
                break;
            case "Page_Vip_Theme":
            case "Page_Theme_Creator_Pop_Up":
            case "Page_Theme_Creator":
            case "Page_Interstitial":
            case "Page_Page_Sticker2Store_Fragment":
            case "Page_Keyboard_Toolbar_Vip":
            case "Page_Keyboard_Menu_Cool_Font_Vip":
            case "Keyboard_Menu_Sound_Vip":
                // Just finish page
                view.finishPage();
                break;
            case "Page_Theme_Detail":
            case "Page_Sound_Tab":
                view.finishWithResult();
                break;
            default:
                view.showContent();
                break;
        }
    }

    private void logPurchaseSuccess(String sku) {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("skuId", sku);
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(),
                "square_new_purchase_vip", "success", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_new_purchase_vip_success", extras.getBundle(), 2);
    }

    @Override
    public void release() {
        // Runs before the view is cleared, so a dialog-style screen that never got a purchase
        // callback raises the auto-show count when it is released.
        showLoading();
        view = null;
        source = null;
    }

    @Override
    public boolean shouldShowGiveUpDialog() {
        // The remote value must be something other than "0" for the dialog to appear, and the
        // default keeps it off.
        if (RemoteConfig.getInstance().getString("give_up_google_pay_dialog", "0").equals("0")) {
            return false;
        }
        // Shows at most once per presenter, and only after a cancelled flow for a remembered SKU
        // while the purchase check does not pass. giveUpEnabled is cleared before the show is
        // logged.
        if (giveUpEnabled && userCancelled && !AdManager.getInstance().isPurchaseCheckPassed() && !TextUtils.isEmpty(pendingSku)) {
            giveUpEnabled = false;

            logGiveUpDialogShow();
            return true;
        }
        return false;
    }

    @Override
    public void onGiveUp() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(),
                "square_new_dialog_give_up_google_pay", "give_up", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_new_dialog_give_up_google_pay_give_up", extras.getBundle(), 2);
    }

    @Override
    public boolean isExpiredVipPage() {
        // A null or empty source never matches.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        switch (source) {
            case "Keyboard_Menu_Vip":
            case "Page_Keyboard_Toolbar_Vip":
            case "Page_Keyboard_Menu_Cool_Font_Vip":
            case "Keyboard_Menu_Sound_Vip":
            case "Keyboard_Extra_VIP_Expired":
            case "Keyboard_Theme_VIP_Expired":
            case "Keyboard_Theme_ITEM_VIP_Expired":
            case "Keyboard_Sound_VIP_Expired":
            case "Keyboard_Font_VIP_Expired":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void retryPurchase() {
        // Without a remembered SKU, nothing is logged or purchased; otherwise the try-free event
        // is logged before the flow restarts with that SKU.
        if (TextUtils.isEmpty(pendingSku)) {
            return;
        }
        logGiveUpTryFree();
        purchase(pendingSku);
    }

    @Override
    public boolean isInterstitialPage() {
        // A null or empty source never matches.
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        switch (source) {
            case "Page_Interstitial":
            case "Page_Page_Sticker2Store_Fragment":
            case "Page_Theme_Creator":
            case "Page_Vip_Theme":
            case "Page_Theme_Detail":
            case "Page_Keyboard_Toolbar_Vip":
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean isCoolFontPage() {
        return "Page_Keyboard_Menu_Cool_Font_Vip".equals(source);
    }

    private void logVipPageEnter() {
        // Like the other log helpers, sends the event to TraceLogger and, under a combined name,
        // to AnalyticsManager.
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(), "vip_square_new_page", "enter", "event", extras);
        AnalyticsManager.getInstance().logEventWithFlags("vip_square_new_page_enter", extras.getBundle(), 2);
    }

    private void logGiveUpDialogShow() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(), "square_new_dialog_give_up_google_pay", "show", "show", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_new_dialog_give_up_google_pay_show", extras.getBundle(), 2);
    }

    private void logGiveUpTryFree() {
        EventTracker.EventExtras extras = EventTracker.newExtra();
        extras.put("source", source);
        TraceLogger.logEvent(AppContext.getContext(), "square_new_dialog_give_up_google_pay", "try_free", "click", extras);
        AnalyticsManager.getInstance().logEventWithFlags("square_new_dialog_give_up_google_pay_try_free", extras.getBundle(), 2);
    }
}
