/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). A
 * purchase: the store's JSON for it and the signature over that JSON.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    /**
     * The JSON holds "productIds" (or one "productId"), "purchaseToken", an optional "orderId",
     * "purchaseState" (a PurchaseState value) and "acknowledged".
     */
    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        json = new JSONObject(originalJson);
        // A missing "acknowledged" key gives false here; the real class treats it as acknowledged.
        acknowledged = json.optBoolean("acknowledged");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = json.optJSONArray("productIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            products.add(ids.optString(i));
        }
        // Both keys are read when both are present, while the real class reads productId only when
        // productIds is absent.
        if (json.has("productId")) {
            products.add(json.optString("productId"));
        }
        return products;
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getOrderId() {
        return json.has("orderId") ? json.optString("orderId") : null;
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
