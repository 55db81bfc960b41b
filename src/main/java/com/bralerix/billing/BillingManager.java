package com.bralerix.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's access to in-app billing. This build has no Play billing service behind it: setup
 * ends with BILLING_UNAVAILABLE, nothing is ever owned, and every request is answered on the main
 * thread with that code and no purchases, as the library answers when billing is unavailable.
 */
public class BillingManager {

    /** Response code before setup has run. */
    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    /** Told when setup has connected to the billing service. */
    public interface SetupListener {
        void onBillingClientSetupFinished();
    }

    /** Gets the result of a purchase flow. */
    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    /** Gets the purchases the user owns. */
    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinishedListener(List<Purchase> purchases);
    }

    /** Gets the result of consuming a purchase. */
    public interface ConsumeListener {
        void onConsumeFinished(String purchaseToken, int result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;
    private boolean serviceConnected;

    /**
     * Connects to the billing service. The listener is told only when the connection succeeds;
     * here there is no service to connect to, so setup ends with BILLING_UNAVAILABLE and the
     * listener is not called.
     */
    public void startSetup(SetupListener listener) {
        serviceConnected = false;
        billingClientResponseCode = BillingClient.BillingResponse.BILLING_UNAVAILABLE;
    }

    public boolean isServiceConnected() {
        return serviceConnected;
    }

    /** The code the last setup ended with; 3 is BILLING_UNAVAILABLE. */
    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    /** Answers with the response code and the details found: none without a billing service. */
    public void querySkuDetailsAsync(String itemType, List<String> skuList,
                                     final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingClient.BillingResponse.BILLING_UNAVAILABLE,
                        new ArrayList<SkuDetails>());
            }
        });
    }

    /** Reports the purchases the user owns: none. */
    public void queryInventory(final OnQueryInventoryFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinishedListener(Collections.<Purchase>emptyList());
            }
        });
    }

    /** Consuming fails without a billing service; the listener gets the token back. */
    public void consumeAsync(final String purchaseToken, final ConsumeListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchaseToken, BillingClient.BillingResponse.BILLING_UNAVAILABLE);
            }
        });
    }

    public void initiatePurchaseFlow(Activity activity, String skuId, String billingType,
                                     PurchasesListener listener) {
        initiatePurchaseFlow(activity, skuId, null, billingType, listener);
    }

    /**
     * Starts buying skuId, replacing the subscriptions in oldSkus. Without a billing service the
     * flow cannot start: the listener gets BILLING_UNAVAILABLE and no purchases.
     */
    public void initiatePurchaseFlow(Activity activity, String skuId, ArrayList<String> oldSkus,
                                     String billingType, final PurchasesListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(BillingClient.BillingResponse.BILLING_UNAVAILABLE, null);
            }
        });
    }
}
