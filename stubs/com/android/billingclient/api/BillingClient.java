/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here). The
 * client answers from StandInPlayStore, as an unpaid user's store would, and delivers its results on
 * the main looper as the real client does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    private final PurchasesUpdatedListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real builder keeps it to bind the billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * A client builds here without a listener, while the real builder throws
         * IllegalArgumentException when none was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static final BillingResult OK = result(BillingResponseCode.OK, "");
    private static final BillingResult DISCONNECTED = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");

    /**
     * Setup always finishes with OK on the next main-looper turn, and onBillingServiceDisconnected
     * is never called, whereas the real client can report a failed setup or a lost service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        mainThread.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        boolean ready = isReady();
        List<Purchase> owned = StandInPlayStore.owned(params.productType);
        mainThread.post(() -> responseListener.onQueryPurchasesResponse(ready ? OK : DISCONNECTED, ready ? owned : Collections.emptyList()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        boolean ready = isReady();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = StandInPlayStore.products.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType))
                found.add(details);
        }
        mainThread.post(() -> responseListener.onProductDetailsResponse(ready ? OK : DISCONNECTED, ready ? found : Collections.emptyList()));
    }

    /**
     * Launches the flow for the first product. The user cancels it, unless a purchase was queued
     * for the product: then that purchase is made and the app is told of it.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady())
            return DISCONNECTED;
        BillingFlowParams.ProductDetailsParams product = params.productDetailsParamsList.get(0);
        if (product.productDetails.getProductType().equals(ProductType.SUBS) && !product.productDetails.offerTokens.contains(product.offerToken))
            return result(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token");
        StandInPlayStore.launchedFlows.add(params);
        Purchase purchase = StandInPlayStore.queued.remove(product.productDetails.getProductId());
        mainThread.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                return;
            }
            StandInPlayStore.own(product.productDetails.getProductType(), purchase);
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        });
        return OK;
    }

    /** Only a bought purchase can be acknowledged, not a pending one. */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        // A client that is not connected answers ITEM_NOT_OWNED here, while the real client
        // answers SERVICE_DISCONNECTED.
        Purchase purchase = isReady() ? StandInPlayStore.ownedPurchase(params.purchaseToken) : null;
        BillingResult result = purchase == null ? result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase not owned")
                : purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED ? result(BillingResponseCode.DEVELOPER_ERROR, "Purchase is pending")
                : OK;
        if (result == OK)
            purchase.acknowledged = true;
        mainThread.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // As in acknowledgePurchase, a client that is not connected answers ITEM_NOT_OWNED rather
        // than SERVICE_DISCONNECTED.
        Purchase purchase = isReady() ? StandInPlayStore.ownedPurchase(params.purchaseToken) : null;
        if (purchase != null)
            StandInPlayStore.disown(purchase);
        mainThread.post(() -> responseListener.onConsumeResponse(
                purchase != null ? OK : result(BillingResponseCode.ITEM_NOT_OWNED, "Purchase not owned"), params.purchaseToken));
    }
}
