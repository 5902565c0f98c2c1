/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). A
 * product's details, read from the JSON the store holds for it.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class ProductDetails {
    /** The store's JSON for the product; callers read it under this name. */
    private final String zza;
    private final String productId;
    private final String productType;
    /**
     * Only the offer tokens are kept from the subscription offers; the real class exposes the
     * whole offer details.
     */
    final List<String> offerTokens = new ArrayList<>();

    ProductDetails(String json) throws JSONException {
        zza = json;
        JSONObject details = new JSONObject(json);
        productId = details.getString("productId");
        productType = details.getString("type");
        JSONArray offers = details.optJSONArray("subscriptionOfferDetails");
        for (int i = 0; offers != null && i < offers.length(); i++) {
            offerTokens.add(offers.getJSONObject(i).getString("offerToken"));
        }
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }
}
