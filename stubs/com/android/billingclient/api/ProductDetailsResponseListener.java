/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of a product details query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
