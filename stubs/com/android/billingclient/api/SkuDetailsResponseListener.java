// Stand-in for Google Play Billing Library's SkuDetailsResponseListener (billing 1.x callback shape).
package com.android.billingclient.api;

import java.util.List;

/** Receives the answer to a SKU details query. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
