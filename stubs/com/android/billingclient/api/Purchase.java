// Stand-in for Google Play Billing's Purchase (not served from Maven Central): a purchase made from
// Play's purchase JSON ("productId"). The stand-in billing service reports none unless test code
// adds some to BillingClient's test hook.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    private final String originalJson;
    private final JSONObject parsedJson;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.parsedJson = new JSONObject(jsonPurchaseInfo);
    }

    public List<String> getProducts() {
        return Collections.singletonList(parsedJson.optString("productId"));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
