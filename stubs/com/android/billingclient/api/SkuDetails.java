// Stand-in for Google Play Billing Library's SkuDetails: a product's price record read from JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Price details of one product as Google Play describes them in JSON. The stand-in billing
 * answers every query with an empty list, so instances only come from a caller that builds one
 * from a JSON record. c(), d() and e() are the names the app calls for the formatted price, the
 * price in micros and the currency code.
 */
public class SkuDetails {
    private final String originalJson;
    private final JSONObject parsedJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    /** The product id ("productId"). */
    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** The formatted price with its currency sign ("price"). */
    public String c() {
        return parsedJson.optString("price");
    }

    /** The price in micro-units of the currency ("price_amount_micros"). */
    public long d() {
        return parsedJson.optLong("price_amount_micros");
    }

    /** The ISO 4217 currency code ("price_currency_code"). */
    public String e() {
        return parsedJson.optString("price_currency_code");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
