// Stand-in for Google Play Billing Library's BillingClient (com.android.billingclient:billing 1.x): only the constants the app reads.
package com.android.billingclient.api;

/**
 * The app talks to billing through its own BillingManager; from this class it only reads the
 * SKU types and response codes, which keep the values of the Play Billing Library 1.x.
 */
public abstract class BillingClient {

    /** Kinds of products a SKU query or purchase flow is about. */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** Response codes handed to the billing callbacks. */
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;

        private BillingResponse() {
        }
    }
}
