/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of an owned-purchases query.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
