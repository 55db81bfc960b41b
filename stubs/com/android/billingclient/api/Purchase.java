// Stand-in for Google Play Billing Library's Purchase: a purchase read from its JSON record.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Google Play describes it in JSON. The stand-in billing never reports a
 * purchase, so instances only come from a caller that builds one from a JSON record. b() is the
 * name the app calls for getPurchaseToken().
 */
public class Purchase {
    private final String originalJson;
    private final JSONObject parsedJson;

    /** The signature is accepted as Play hands it over; the stand-in does not verify it. */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    /** The product id ("productId" in the record). */
    public String getSku() {
        return parsedJson.optString("productId");
    }

    /** The token that identifies this purchase, e.g. for consuming it ("purchaseToken"). */
    public String b() {
        return parsedJson.optString("token", parsedJson.optString("purchaseToken"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
