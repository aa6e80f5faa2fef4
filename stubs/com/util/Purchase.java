// Stand-in for a Google Play purchase: its JSON (orderId, productId, developerPayload, purchaseToken) and signature.
package com.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    /**
     * Only productId and developerPayload are parsed in this stub, unlike the billing helper's
     * Purchase, which also reads orderId, purchaseToken and purchase state.
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        JSONObject json = new JSONObject(originalJson);
        this.originalJson = originalJson;
        this.signature = signature;
        sku = json.getString("productId");
        developerPayload = json.optString("developerPayload");
    }

    String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "Purchase:" + originalJson;
    }
}
