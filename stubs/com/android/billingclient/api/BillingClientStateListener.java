/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). Listener of the connection to the billing service.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
