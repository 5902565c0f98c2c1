/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of an acknowledgement.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
