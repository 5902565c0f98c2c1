/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of purchases made or updated.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
