/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of a consumption.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
