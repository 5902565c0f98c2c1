/*
 * Stand-in for Google Play's store behind the billing client stand-in: the products a run registers
 * and the purchases the user owns. Nothing is owned or bought unless a test's own call says so.
 */
package com.android.billingclient.api;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInPlayStore {

    static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    static final Map<String, Purchase> queued = new HashMap<>();
    private static final Map<Purchase, String> owned = new IdentityHashMap<>();

    /** Every purchase flow launched, in order. */
    public static final List<BillingFlowParams> launchedFlows = new ArrayList<>();

    private StandInPlayStore() {
    }

    /**
     * Registers a product from its details JSON: "productId", "type" ("inapp" or "subs") and, for a
     * subscription, "subscriptionOfferDetails" with an "offerToken" each.
     */
    public static void registerProduct(String productDetailsJson) throws JSONException {
        ProductDetails details = new ProductDetails(productDetailsJson);
        products.put(details.getProductId(), details);
    }

    /** The next purchase flow for the purchase's product makes this purchase. */
    public static void queuePurchase(String originalJson, String signature) throws JSONException {
        Purchase purchase = new Purchase(originalJson, signature);
        for (String productId : purchase.getProducts())
            queued.put(productId, purchase);
    }

    /** The user owns this purchase already, as one made on another device. */
    public static void ownPurchase(String productType, String originalJson, String signature) throws JSONException {
        own(productType, new Purchase(originalJson, signature));
    }

    public static void reset() {
        products.clear();
        queued.clear();
        owned.clear();
        launchedFlows.clear();
    }

    static void own(String productType, Purchase purchase) {
        owned.put(purchase, productType);
    }

    static void disown(Purchase purchase) {
        owned.remove(purchase);
    }

    static List<Purchase> owned(String productType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Map.Entry<Purchase, String> entry : owned.entrySet())
            if (entry.getValue().equals(productType))
                purchases.add(entry.getKey());
        return purchases;
    }

    static Purchase ownedPurchase(String purchaseToken) {
        for (Purchase purchase : owned.keySet())
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        return null;
    }
}
