/*
 * Connects Google Play Billing to native code: it owns one BillingClient, fetches product details,
 * launches purchases, verifies and acknowledges them, and forwards every result through native
 * callbacks. The constructor begins connecting. Initialize records the product IDs and loads owned
 * one-time purchases, then subscription purchases. FetchProducts then queries details for each ID
 * as a one-time product, retries the rest as subscriptions, and hands off to
 * SetupActivityLifecycleListener, which marks the helper initialized. Purchases handled during
 * initialization, restores, billing flow updates and activity resumes go through
 * UpdateProductDatas, which checks the RSA signature and caches the purchase in _productDatas next
 * to its details. Purchase stores _currentPurchaseProductId and _completionNativePtr so the later
 * onPurchasesUpdated call can tell the user's purchase from other updates and fire the completion
 * once.
 */
package com.torverel.ivorysdk.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.torverel.ivorysdk.core.Ivory_Java.Product_PurchaseState;
import com.torverel.ivorysdk.core.Ivory_Java.Product_Type;

import java.lang.reflect.Field;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class GooglePlayStoreModuleBridgeHelper
{
    /**
     * Handle supplied by the native side at construction. Java code only stores it and returns it
     * from GetGooglePlayStoreModuleBridgeNativePtr; nothing here reads through it.
     */
    private final long _googlePlayStoreModuleBridgeNativePtr;
    /**
     * Cache keyed by product ID that merges two sources: product details from FetchProducts and
     * the latest Purchase from any purchase query or update. Purchase needs the details entry and
     * returns silently without it. AcknowledgePurchase and ConsumePurchase need the purchase entry
     * and report a -1 failure without it.
     */
    private final HashMap<String, ProductData> _productDatas = new HashMap<>();
    /**
     * Holds the first non-null order ID seen on any purchase. Once set it is never replaced, so
     * OnOriginalTransactionIdUpdatedNative fires at most once per instance.
     */
    private String _originalTransactionId = null;
    /**
     * Set only by SetupActivityLifecycleListener, after product fetching ends. It makes Initialize
     * refuse a second run and silences initialize-failure callbacks from the fetch and retry
     * paths.
     */
    private boolean isInitialized = false;
    /**
     * Non-null while an initialization is running; Initialize refuses to start again while it is
     * set. FetchProducts reads the IDs from it and clears it on success or query failure. The
     * connection retry logic clears it when it gives up.
     */
    private String[] fetchingProductIds = null;
    /**
     * Product ID of the billing flow started by Purchase. onPurchasesUpdated compares purchases
     * against it to separate the user's own purchase from updates to other purchases, then clears
     * it once that result is reported.
     */
    private String _currentPurchaseProductId = null;
    /**
     * Native completion handle for the purchase in flight; zero means none is pending. Every path
     * that invokes it resets it to zero right after, so one stored handle is fired at most once.
     */
    private long _completionNativePtr = 0;
    private final BillingClient _billingClient;
    /**
     * Algorithm name given to KeyFactory when rebuilding the license public key from its X.509
     * encoding.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Algorithm used to check each purchase signature over the purchase's original JSON.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    /**
     * Sent to native callbacks as the helper name that identifies where an error or completion
     * came from.
     */
    private static final String _googlePlayStoreModuleBridgeHelperName = "GooglePlayStoreModuleBridgeHelper";

    /**
     * Connection listener shared by every startConnection call in this class, so its retry counter
     * spans the constructor's connection, Initialize's reconnect and retries. On success it moves
     * on to product fetching; on failure or disconnect it schedules another attempt.
     */
    private final BillingClientStateListener _billingClientStateListener = new BillingClientStateListener()
    {
        private final int maxConnectionTries = 5;
        // Compared with maxConnectionTries using a post-increment. Starting from 1, the values 1,
        // 2, 3 and 4 pass the check, so a fresh client gets four delayed retries and gives up on
        // the fifth failure. After a successful setup it is reset to 0, so the values 0 to 4 allow
        // five retries for later failures.
        private int currentConnectionTries = 1;

        // Either schedules another connection attempt or, when the budget is spent, reports an
        // initialize failure. The failure carries the last response code and debug message, with a
        // suffix saying the maximum number of retries was reached.
        void retryBillingServiceConnection(int responseCode, String responseDebugMessage)
        {
            if (currentConnectionTries++ < maxConnectionTries)
            {
                // Each retry is posted to the main looper with a 5000 ms delay rather than
                // reconnecting at once.
                new Handler(Looper.getMainLooper()).postDelayed(() ->
                {
                    // The state is checked again when the delayed task runs, because Initialize
                    // may have started a connection during the delay. Only a DISCONNECTED client
                    // is reconnected; one that is connecting or connected is left alone.
                    if (_billingClient.getConnectionState() == BillingClient.ConnectionState.DISCONNECTED)
                        _billingClient.startConnection(this);
                }, 5000);
                return;
            }
            /* out of retries: only report a failure while an initialization is still pending */
            if (!isInitialized && fetchingProductIds != null)
            {
                // Cleared before reporting so a later Initialize call can start over, since
                // Initialize refuses to run while this field is non-null.
                fetchingProductIds = null;
                OnStoreModuleBridgeInitializeFailedNative(_googlePlayStoreModuleBridgeHelperName, responseCode, responseDebugMessage + " | Max retries was reached");
            }
        }

        @Override
        public void onBillingServiceDisconnected()
        {
            // A disconnect carries no BillingResult, so -1 is passed as the response code that is
            // reported if retries run out.
            retryBillingServiceConnection(-1, "Billing service was disconnected");
        }

        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult)
        {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            {
                // Restores the retry budget so a later disconnect or setup failure gets a full
                // round of retries again.
                currentConnectionTries = 0;
                // Continues a pending initialization once connected. FetchProducts returns at once
                // when no IDs are pending, so after the constructor's first connection, with
                // Initialize not yet called, this does nothing.
                FetchProducts();
            }
            else
                retryBillingServiceConnection(billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    };

    /**
     * Created as a field initializer, before the constructor builds the client, so it can be
     * handed to the builder. Its own _billingClient field is filled in by the constructor after
     * build.
     */
    private final GooglePlayStoreModuleBridgeHelperPurchasesUpdatedListener _purchasesUpdatedListener = new GooglePlayStoreModuleBridgeHelperPurchasesUpdatedListener();
    /**
     * Receives the results of billing flows as well as purchases delivered outside a flow. Each
     * purchase is verified, cached and reported through UpdateProductDatas, then acknowledged if
     * needed. It is then reported either as the outcome of the current purchase or as an update to
     * an existing one.
     */
    private class GooglePlayStoreModuleBridgeHelperPurchasesUpdatedListener implements PurchasesUpdatedListener
    {
        /**
         * Shadows the outer _billingClient. The outer constructor assigns it right after building
         * the client, and this listener uses it to acknowledge purchases.
         */
        BillingClient _billingClient;

        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases)
        {
            // An OK result with a null purchase list is handled by the else branch like a failed
            // result.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    // Verifies the signature, caches the purchase and reports its state to native.
                    // The returned state then selects which callback below fires.
                    final Product_PurchaseState newPurchaseState = UpdateProductDatas(purchase);
                    if (!purchase.isAcknowledged())
                    {
                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                        // Acknowledges each unacknowledged purchase as soon as it arrives. The
                        // callback only reads the response code; the outcome is not passed on to
                        // native code.
                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                    }
                    List<String> productIds = purchase.getProducts();
                    // A purchase counts as current when any of its product IDs equals the ID saved
                    // by Purchase. With no flow pending the saved ID is null, contains(null) is
                    // false, and every purchase is treated as an update.
                    final boolean isCurrentPurchase = productIds.contains(_currentPurchaseProductId);
                    // A purchase covering several products reports the same state once per product
                    // ID.
                    for (String productId : productIds)
                    {
                        if (isCurrentPurchase)
                        {
                            // For the current purchase only Pending, Purchased and
                            // VerifiedPurchase produce a purchase callback. Other states fall
                            // through silently, but the completion below still fires.
                            switch (newPurchaseState)
                            {
                                case Pending:
                                    OnPurchasePendingNative(productId);
                                    break;
                                case Purchased:
                                    // Purchased is returned only when the signature check failed,
                                    // because a passing check yields VerifiedPurchase. It is
                                    // therefore reported as a verify failure with code -1.
                                    OnPurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                    break;
                                case VerifiedPurchase:
                                    OnPurchaseVerifiedNative(productId);
                                    break;
                            }
                        }
                        else
                        {
                            // Updates to other purchases get a callback for every state except
                            // Pending and NotPurchased, which produce none.
                            switch (newPurchaseState)
                            {
                                case Pending:
                                    break;
                                case Purchased:
                                    OnUpdatePurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                    break;
                                case VerifiedPurchase:
                                    OnUpdatePurchaseVerifiedNative(productId);
                                    break;
                                case Revoked:
                                    OnUpdatePurchaseRevokedNative(productId);
                                    break;
                                case Expired:
                                    OnUpdatePurchaseExpiredNative(productId);
                                    break;
                                case GracePeriod:
                                    OnUpdatePurchaseGracePeriodNative(productId);
                                    break;
                                case RetryPeriod:
                                    OnUpdatePurchaseRetryPeriodNative(productId);
                                    break;
                                case NotPurchased:
                                    break;
                            }
                        }
                        // This runs inside the product loop, so for a multi-product purchase it
                        // clears the state on the first ID. isCurrentPurchase was computed before
                        // the loop, so the remaining IDs are still reported as current. The
                        // completion goes out with code 0 even when the state was a verify failure
                        // or Pending.
                        if (isCurrentPurchase)
                        {
                            _currentPurchaseProductId = null;
                            if (_completionNativePtr != 0)
                            {
                                OnStoreModuleBridgeHelperCompletionNative(_completionNativePtr, _googlePlayStoreModuleBridgeHelperName, 0, "");
                                _completionNativePtr = 0;
                            }
                        }
                    }
                }
            }
            else
            {
                // Failed results are forwarded only while a flow launched by Purchase is pending;
                // otherwise they are dropped without any callback.
                if (_currentPurchaseProductId != null)
                {
                    // USER_CANCELED gets its own callback so native code can tell a cancelled flow
                    // from a billing error.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                        OnPurchaseCancelledNative(_currentPurchaseProductId);
                    else
                        OnPurchaseFailedNative(_currentPurchaseProductId, _googlePlayStoreModuleBridgeHelperName, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    _currentPurchaseProductId = null;
                    if (_completionNativePtr != 0)
                    {
                        // The completion carries the billing response code and debug message, so
                        // the caller of Purchase receives the same error as the purchase callback.
                        OnStoreModuleBridgeHelperCompletionNative(_completionNativePtr, _googlePlayStoreModuleBridgeHelperName, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        _completionNativePtr = 0;
                    }
                }
            }
        }
    }

    /**
     * Base64-decodes the string into X.509 SubjectPublicKeyInfo bytes and builds an RSA public key
     * from them. A null or empty input throws a message-less RuntimeException. Malformed key bytes
     * fail with InvalidKeySpecException, and invalid Base64 makes android.util.Base64 throw
     * IllegalArgumentException. UpdateProductDatas catches each of these.
     */
    private static PublicKey GeneratePublicKey(String encodedPublicKey) throws Exception
    {
        if (encodedPublicKey == null || encodedPublicKey.isEmpty())
            throw new RuntimeException();
        byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
    }

    /**
     * Builds the client with pending purchases enabled for one-time products and prepaid plans,
     * routes purchase updates to the listener, and starts connecting at once. When setup finishes,
     * the connection listener calls FetchProducts, which does nothing until Initialize has
     * supplied product IDs.
     */
    private GooglePlayStoreModuleBridgeHelper(long googlePlayStoreModuleBridgeNativePtr)
    {
        _googlePlayStoreModuleBridgeNativePtr = googlePlayStoreModuleBridgeNativePtr;

        PendingPurchasesParams params = PendingPurchasesParams.newBuilder()
            .enableOneTimeProducts()
            .enablePrepaidPlans()
            .build();
        // Built on the Application context from PlatformHelper rather than on an Activity.
        _billingClient = BillingClient.newBuilder(PlatformHelper.Instance.GetApplication())
            .setListener(_purchasesUpdatedListener)
            .enablePendingPurchases(params)
            .build();
        // Must be assigned before any purchase update arrives, because the listener acknowledges
        // purchases through this reference.
        _purchasesUpdatedListener._billingClient = _billingClient;
        _billingClient.startConnection(_billingClientStateListener);
    }

    /**
     * Begins initialization for the given product IDs. It returns false without doing anything for
     * an empty array, once initialized, or while another initialization is running. Otherwise it
     * returns true at once; the outcome comes later through OnStoreModuleBridgeInitializedNative
     * or OnStoreModuleBridgeInitializeFailedNative, so true means only that work has started.
     */
    private boolean Initialize(@NonNull String[] productIds)
    {
        if (productIds.length == 0 || isInitialized || fetchingProductIds != null)
            return false;
        // Stored before any asynchronous work so FetchProducts, whether reached from the chain
        // below or from the connection listener, finds the IDs.
        fetchingProductIds = productIds;
        // When the client is ready, owned one-time purchases are loaded first, then subscriptions,
        // then product details, each nested in the previous callback so a step starts only after
        // the one before returns OK. When it is not ready, a connection is started instead; its
        // setup callback goes straight to FetchProducts and skips both purchase queries.
        if (_billingClient.isReady())
        {
            _billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (responseCode, purchases) ->
                {
                    if (responseCode.getResponseCode() == BillingResponseCode.OK)
                    {
                        if (purchases.size() > 0)
                            for (Purchase purchase : purchases)
                            {
                                // Caches and reports owned purchases before their product details
                                // arrive, so an entry in _productDatas can briefly hold a purchase
                                // with no details.
                                UpdateProductDatas(purchase);
                                if (!purchase.isAcknowledged())
                                {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                                    _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                                }
                            }
                        // The subscription query starts only after the one-time query succeeded,
                        // so a failure there skips it and reports an initialize failure.
                        _billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            (subscriptionResponseCode, subscriptionPurchases) ->
                            {
                                if (subscriptionResponseCode.getResponseCode() == BillingResponseCode.OK)
                                {
                                    if (subscriptionPurchases.size() > 0)
                                        for (Purchase purchase : subscriptionPurchases)
                                        {
                                            UpdateProductDatas(purchase);
                                            if (!purchase.isAcknowledged())
                                            {
                                                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                                _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                                            }
                                        }
                                    // Product fetching starts only after both purchase queries
                                    // returned OK.
                                    FetchProducts();
                                }
                                else
                                    OnStoreModuleBridgeInitializeFailedNative(_googlePlayStoreModuleBridgeHelperName, subscriptionResponseCode.getResponseCode(), subscriptionResponseCode.getDebugMessage());
                            }
                        );
                    }
                    else
                        OnStoreModuleBridgeInitializeFailedNative(_googlePlayStoreModuleBridgeHelperName, responseCode.getResponseCode(), responseCode.getDebugMessage());
                }
            );
        }
        else
            _billingClient.startConnection(_billingClientStateListener);
        return true;
    }

    /**
     * Looks up details for the pending IDs in two rounds: first all as INAPP, then any not
     * returned as SUBS. For IDs {a, b, c}, where a is a one-time product, c is a subscription and
     * b is unknown, round one returns a and leaves [b, c]. Round two returns c and leaves [b],
     * which gets OnProductFetchFailedNative. Initialization still succeeds with b missing.
     */
    private void FetchProducts()
    {
        if (fetchingProductIds == null || fetchingProductIds.length == 0)
            return;
        // A separate ArrayList is needed because matched IDs are removed from it, and the list
        // from Arrays.asList is fixed-size and throws on remove.
        List<String> fetchingProductIdsList = new ArrayList<>(Arrays.asList(fetchingProductIds));
        ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for(String productId : fetchingProductIdsList)
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build();
        _billingClient.queryProductDetailsAsync(queryProductDetailsParams, (responseCode, productDetailsList) ->
        {
            if (responseCode.getResponseCode() == BillingResponseCode.OK)
            {
                for(ProductDetails productDetails : productDetailsList)
                {
                    UpdateProductDatas(productDetails);
                    final String productId = productDetails.getProductId();
                    OnProductFetchedNative(productId);
                    // After this loop the list holds only the IDs that the one-time query did not
                    // return, which become the input for the subscription round.
                    fetchingProductIdsList.remove(productId);
                }
                // If every ID was found as a one-time product, the subscription query is skipped
                // and initialization completes here.
                if (fetchingProductIdsList.isEmpty())
                {
                    // The field is cleared before SetupActivityLifecycleListener sets
                    // isInitialized. Initialize checks both fields, so it stays refused either
                    // way.
                    fetchingProductIds = null;
                    SetupActivityLifecycleListener();
                }
                else
                {
                    ArrayList<QueryProductDetailsParams.Product> subProducts = new ArrayList<>();
                    for(String productId : fetchingProductIdsList)
                        subProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.SUBS).build());
                    QueryProductDetailsParams querySubProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(subProducts)
                        .build();
                    // The second round runs inside the first callback and captures the same
                    // shrinking list.
                    _billingClient.queryProductDetailsAsync(querySubProductDetailsParams, (subResponseCode, subProductDetailsList) ->
                    {
                        if (subResponseCode.getResponseCode() == BillingResponseCode.OK)
                        {
                            for(ProductDetails productDetails : subProductDetailsList)
                            {
                                UpdateProductDatas(productDetails);
                                final String productId = productDetails.getProductId();
                                OnProductFetchedNative(productId);
                                fetchingProductIdsList.remove(productId);
                            }
                            // Only IDs found as neither type count as failed. Each one is reported
                            // individually, but they do not fail initialization.
                            for(String missingProduct : fetchingProductIdsList)
                                OnProductFetchFailedNative(missingProduct);
                            fetchingProductIds = null;
                            SetupActivityLifecycleListener();
                        }
                        else
                        {
                            // A failed subscription query fails the whole initialization, even
                            // though the products from the first round were already reported as
                            // fetched and cached.
                            fetchingProductIds = null;
                            if (!isInitialized)
                                OnStoreModuleBridgeInitializeFailedNative(_googlePlayStoreModuleBridgeHelperName, subResponseCode.getResponseCode(), subResponseCode.getDebugMessage());
                        }
                    });
                }
            }
            else
            {
                // A failed first round clears the pending IDs and skips the subscription round
                // entirely.
                fetchingProductIds = null;
                if (!isInitialized)
                    OnStoreModuleBridgeInitializeFailedNative(_googlePlayStoreModuleBridgeHelperName, responseCode.getResponseCode(), responseCode.getDebugMessage());
            }
        });
    }

    /**
     * Launches the Play purchase flow for a fetched product. options is a JSON string. For a
     * subscription it must hold offerToken and may hold oldPurchaseToken,
     * originalExternalTransactionId and subscriptionReplacementMode to replace an existing
     * subscription. An unknown product, missing details, or no usable Activity returns without any
     * callback, and the completion handle is not stored.
     */
    private void Purchase(@NonNull String productId, @NonNull String options, long completionNativePtr)
    {
        ProductData productData = _productDatas.get(productId);
        if (productData == null || productData.productDetails == null)
            return;
        Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity == null || activity.isFinishing())
            return;
        JSONObject optionsJSON = null;
        try
        {
            // Invalid JSON is ignored and leaves optionsJSON null. One-time products proceed
            // without options, but a subscription purchase is aborted below.
            optionsJSON = new JSONObject(options);
        }
        catch (JSONException ignore) { }
        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // The product type is compared with the string "subs". Any other type, including "inapp",
        // takes the one-time path with no offer token.
        if (!productData.productDetails.getProductType().equals("subs"))
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productData.productDetails)
                .build());
        else
        {
            if (optionsJSON == null)
            {
                PlatformHelper.Instance.LogErrorNative("Trying to purchase a subscription without invalid parameters.");
                return;
            }
            // optString returns an empty string for a missing key, so an empty value is how
            // absence is detected here and below.
            String offerToken = optionsJSON.optString("offerToken");
            if (offerToken.isEmpty())
            {
                PlatformHelper.Instance.LogErrorNative("Trying to purchase a subscription without an 'offerToken' in the parameters.");
                return;
            }
            String oldPurchaseToken = optionsJSON.optString("oldPurchaseToken");
            // Replacement parameters are built only when an old purchase token is given. The
            // replacement mode then defaults to UNKNOWN_REPLACEMENT_MODE when the JSON has none.
            if (!oldPurchaseToken.isEmpty())
            {
                BillingFlowParams.SubscriptionUpdateParams.Builder subscriptionBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder();
                subscriptionBuilder.setOldPurchaseToken(oldPurchaseToken);
                String originalExternalTransactionId = optionsJSON.optString("originalExternalTransactionId");
                if (!originalExternalTransactionId.isEmpty())
                    subscriptionBuilder.setOriginalExternalTransactionId(originalExternalTransactionId);
                // The mode is read as a raw int, so the JSON value must be one of the library's
                // ReplacementMode constants.
                subscriptionBuilder.setSubscriptionReplacementMode(optionsJSON.optInt("subscriptionReplacementMode", BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.UNKNOWN_REPLACEMENT_MODE));
                builder.setSubscriptionUpdateParams(subscriptionBuilder.build());
            }
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productData.productDetails)
                .setOfferToken(offerToken)
                .build());
        }
        builder.setProductDetailsParamsList(productDetailsParamsList);
        if (optionsJSON != null)
        {
            // The has() check means an absent flag leaves the builder's default untouched rather
            // than forcing false.
            if (optionsJSON.has("isOfferPersonalized"))
                builder.setIsOfferPersonalized(optionsJSON.optBoolean("isOfferPersonalized"));
            String obfuscatedAccountId = optionsJSON.optString("obfuscatedAccountid");
            if (!obfuscatedAccountId.isEmpty())
            {
                builder.setObfuscatedAccountId(obfuscatedAccountId);
                String obfuscatedProfileId = optionsJSON.optString("obfuscatedProfileId");
                if (!obfuscatedProfileId.isEmpty())
                    builder.setObfuscatedProfileId(obfuscatedProfileId);
            }
        }
        // The result says only whether the flow started. The purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult = _billingClient.launchBillingFlow(activity, builder.build());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            // Only a started flow records the pending product. A zero completionNativePtr leaves
            // any previously stored handle in place rather than clearing it.
            _currentPurchaseProductId = productId;
            if (completionNativePtr != 0)
                _completionNativePtr = completionNativePtr;
            OnPurchaseStartedNative(productId);
        }
    }

    /**
     * Re-queries owned one-time purchases and then subscriptions, chained so the second runs only
     * after the first returns OK. Each purchase is cached, acknowledged if needed and reported as
     * an update. The run ends with one restore success or failure plus a completion call. Unlike
     * the purchase path, the completion handle is passed on even when it is zero.
     */
    private void RestorePurchases(long completionNativePtr)
    {
        _billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
            (responseCode, purchases) ->
            {
                if (responseCode.getResponseCode() == BillingResponseCode.OK)
                {
                    for (Purchase purchase : purchases)
                    {
                        // States are reported through the update callbacks; Pending and
                        // NotPurchased produce none.
                        final Product_PurchaseState newPurchaseState = UpdateProductDatas(purchase);
                        if (!purchase.isAcknowledged())
                        {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                            _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                        }
                        List<String> productIds = purchase.getProducts();
                        for (String productId : productIds)
                        {
                            switch (newPurchaseState)
                            {
                                case Purchased:
                                    OnUpdatePurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                    break;
                                case VerifiedPurchase:
                                    OnUpdatePurchaseVerifiedNative(productId);
                                    break;
                                case Revoked:
                                    OnUpdatePurchaseRevokedNative(productId);
                                    break;
                                case Expired:
                                    OnUpdatePurchaseExpiredNative(productId);
                                    break;
                                case GracePeriod:
                                    OnUpdatePurchaseGracePeriodNative(productId);
                                    break;
                                case RetryPeriod:
                                    OnUpdatePurchaseRetryPeriodNative(productId);
                                    break;
                                case Pending:
                                case NotPurchased:
                                    break;
                            }
                        }
                    }
                    // Nested so subscriptions are restored only after one-time purchases
                    // succeeded; a failed first query skips this one.
                    _billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                        (subscriptionResponseCode, subscriptionPurchases) ->
                        {
                            if (subscriptionResponseCode.getResponseCode() == BillingResponseCode.OK)
                            {
                                for (Purchase purchase : subscriptionPurchases)
                                {
                                    final Product_PurchaseState newPurchaseState = UpdateProductDatas(purchase);
                                    if (!purchase.isAcknowledged())
                                    {
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                                    }
                                    List<String> productIds = purchase.getProducts();
                                    for (String productId : productIds)
                                    {
                                        switch (newPurchaseState)
                                        {
                                            case Purchased:
                                                OnUpdatePurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                                break;
                                            case VerifiedPurchase:
                                                OnUpdatePurchaseVerifiedNative(productId);
                                                break;
                                            case Revoked:
                                                OnUpdatePurchaseRevokedNative(productId);
                                                break;
                                            case Expired:
                                                OnUpdatePurchaseExpiredNative(productId);
                                                break;
                                            case GracePeriod:
                                                OnUpdatePurchaseGracePeriodNative(productId);
                                                break;
                                            case RetryPeriod:
                                                OnUpdatePurchaseRetryPeriodNative(productId);
                                                break;
                                            case Pending:
                                            case NotPurchased:
                                                break;
                                        }
                                    }
                                }
                                // Success is reported only when both queries returned OK. The
                                // completion carries code 0 and an empty message.
                                OnRestorePurchasesSuccessfulNative();
                                OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, 0, "");
                            }
                            else
                            {
                                OnRestorePurchasesFailedNative(_googlePlayStoreModuleBridgeHelperName, subscriptionResponseCode.getResponseCode(), subscriptionResponseCode.getDebugMessage());
                                OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, subscriptionResponseCode.getResponseCode(), subscriptionResponseCode.getDebugMessage());
                            }
                        }
                    );
                }
                else
                {
                    // A failed one-time query ends the restore with that query's code and message,
                    // without touching subscriptions.
                    OnRestorePurchasesFailedNative(_googlePlayStoreModuleBridgeHelperName, responseCode.getResponseCode(), responseCode.getDebugMessage());
                    OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, responseCode.getResponseCode(), responseCode.getDebugMessage());
                }
            });
    }

    /**
     * Finishes a purchase by acknowledging the copy cached in _productDatas. A copy already marked
     * acknowledged succeeds at once without a request, and only a PURCHASED one is sent to Play. A
     * missing entry, or any other state such as pending, fails with -1 and a message. Every path
     * fires both a purchase callback and the completion.
     */
    private void AcknowledgePurchase(@NonNull String productId, long completionNativePtr)
    {
        ProductData productData = _productDatas.get(productId);
        if (productData == null || productData.purchase == null)
        {
            OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Product purchase instance not found.");
            OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, -1, "Product purchase instance not found.");
            return;
        }
        if (productData.purchase.isAcknowledged())
        {
            OnCompletePurchaseSuccessfulNative(productId);
            OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, 0, "");
        }
        else if (productData.purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(productData.purchase.getPurchaseToken())
                .build();
            // The cached Purchase object is not updated after acknowledgement, so its
            // isAcknowledged flag still reads as it did when cached.
            _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult ->
            {
                if (acknowledgeResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    OnCompletePurchaseSuccessfulNative(productId);
                    OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, 0, "");
                }
                else
                {
                    OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, acknowledgeResult.getResponseCode(), acknowledgeResult.getDebugMessage());
                    OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, acknowledgeResult.getResponseCode(), acknowledgeResult.getDebugMessage());
                }
            });
        }
        else
        {
            OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "ProductState is not PURCHASED.");
            OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, -1, "ProductState is not PURCHASED.");
        }
    }

    /**
     * Consumes the cached purchase so the one-time product can be bought again. Unlike
     * AcknowledgePurchase there is no isAcknowledged shortcut: any PURCHASED purchase is sent to
     * consumeAsync. The cached entry stays in _productDatas after a successful consume.
     */
    private void ConsumePurchase(@NonNull String productId, long completionNativePtr)
    {
        ProductData productData = _productDatas.get(productId);
        if (productData == null || productData.purchase == null)
        {
            OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Product purchase instance not found.");
            OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, -1, "Product purchase instance not found.");
            return;
        }
        if (productData.purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(productData.purchase.getPurchaseToken())
                .build();
            // The token passed to the callback is not used; the result code alone decides success
            // or failure.
            _billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) ->
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    OnCompletePurchaseSuccessfulNative(productId);
                    OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, 0, "");
                }
                else
                {
                    OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            });
        }
        else
        {
            OnCompletePurchaseFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "ProductState is not PURCHASED.");
            OnStoreModuleBridgeHelperCompletionNative(completionNativePtr, _googlePlayStoreModuleBridgeHelperName, -1, "ProductState is not PURCHASED.");
        }
    }

    /**
     * Closes the billing connection only. Cached products, pending fields and the lifecycle
     * listener registered during initialization are left as they are.
     */
    private void Disable()
    {
        _billingClient.endConnection();
    }

    /**
     * Pairs details and purchase for one product ID. Either field may be null depending on which
     * of FetchProducts or UpdateProductDatas reached the ID first.
     */
    private static final class ProductData
    {
        ProductDetails productDetails;
        Purchase purchase;
    }

    /**
     * Final step of initialization, run at most once because of the guard. It marks the helper
     * initialized, registers a resume listener that re-checks purchases, and then reports success
     * to native.
     */
    private void SetupActivityLifecycleListener()
    {
        if (isInitialized)
            return;
        isInitialized = true;

        PlatformHelper.Instance.AddIvoryActivityLifecycleListener(new PlatformHelper.IvoryActivityLifecycleListener()
        {
            @Override public void OnActivityResumed(@NonNull Activity activity)
            {
                // On every resume the INAPP and SUBS queries start independently rather than
                // chained, so their callbacks may run in either order and a failure in one does
                // not stop the other.
                _billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                    (responseCode, purchases) ->
                    {
                        if (responseCode.getResponseCode() == BillingResponseCode.OK)
                        {
                            if (purchases.size() > 0)
                            {
                                for (Purchase purchase : purchases)
                                {
                                    // Only PURCHASED purchases that are not yet acknowledged are
                                    // handled. Because they are acknowledged here, the same
                                    // purchase is not picked up again on later resumes once Play
                                    // reports it acknowledged.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                                    {
                                        Product_PurchaseState newPurchaseState = UpdateProductDatas(purchase);
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                                        List<String> productIds = purchase.getProducts();
                                        for (String productId : productIds)
                                        {
                                            // The state was PURCHASED, so UpdateProductDatas can
                                            // only have returned Purchased or VerifiedPurchase.
                                            // The other cases listed cannot come from this path.
                                            switch (newPurchaseState)
                                            {
                                                case Purchased:
                                                    OnUpdatePurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                                    break;
                                                case VerifiedPurchase:
                                                    OnUpdatePurchaseVerifiedNative(productId);
                                                    break;
                                                case Revoked:
                                                    OnUpdatePurchaseRevokedNative(productId);
                                                    break;
                                                case Expired:
                                                    OnUpdatePurchaseExpiredNative(productId);
                                                    break;
                                                case GracePeriod:
                                                    OnUpdatePurchaseGracePeriodNative(productId);
                                                    break;
                                                case RetryPeriod:
                                                    OnUpdatePurchaseRetryPeriodNative(productId);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                );

                _billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    (responseCode, purchases) ->
                    {
                        if (responseCode.getResponseCode() == BillingResponseCode.OK)
                        {
                            if (purchases.size() > 0)
                            {
                                for (Purchase purchase : purchases)
                                {
                                    // Same filter as the one-time query: acknowledged or
                                    // non-PURCHASED subscriptions are neither re-cached nor
                                    // reported.
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                                    {
                                        Product_PurchaseState newPurchaseState = UpdateProductDatas(purchase);
                                        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeResult -> acknowledgeResult.getResponseCode());
                                        List<String> productIds = purchase.getProducts();
                                        for (String productId : productIds)
                                        {
                                            switch (newPurchaseState)
                                            {
                                                case Purchased:
                                                    OnUpdatePurchaseVerifyFailedNative(productId, _googlePlayStoreModuleBridgeHelperName, -1, "Wasn't able to verify purchase");
                                                    break;
                                                case VerifiedPurchase:
                                                    OnUpdatePurchaseVerifiedNative(productId);
                                                    break;
                                                case Revoked:
                                                    OnUpdatePurchaseRevokedNative(productId);
                                                    break;
                                                case Expired:
                                                    OnUpdatePurchaseExpiredNative(productId);
                                                    break;
                                                case GracePeriod:
                                                    OnUpdatePurchaseGracePeriodNative(productId);
                                                    break;
                                                case RetryPeriod:
                                                    OnUpdatePurchaseRetryPeriodNative(productId);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                );
            }

            @Override public void OnActivityStarted(@NonNull Activity activity) { }
            @Override public void OnActivityStopped(@NonNull Activity activity) { }
            @Override public void OnActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) { }
            @Override public void OnActivityPaused(@NonNull Activity activity) { }
            @Override public void OnActivityDestroyed(@NonNull Activity activity) { }
            @Override public void OnActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) { }
        });

        // Sent only after the listener is registered, so resume checks are in place by the time
        // native code hears of success.
        OnStoreModuleBridgeInitializedNative();
    }

    /**
     * Caches product details and tells native about the product. The serialized form is read
     * reflectively from the declared String field zza of ProductDetails. If that read fails for
     * any reason, the exception is swallowed and an empty string is sent. isAvailable is passed as
     * false on this path.
     */
    private void UpdateProductDatas(ProductDetails productDetails)
    {
        String productDetailId = productDetails.getProductId();
        String serializedProductDetails = null;
        try
        {
            Field productDetailsField = ProductDetails.class.getDeclaredField("zza");
            productDetailsField.setAccessible(true);
            serializedProductDetails = (String) productDetailsField.get(productDetails);
        }
        catch (Exception ignore) { }
        // "inapp" maps to OneTime and any other type to Subscription. The type crosses to native
        // as its CRC32 value.
        Product_Type type = productDetails.getProductType().equals("inapp") ? Product_Type.OneTime : Product_Type.Subscription;
        OnProductDataUpdatedNative(productDetailId, type.GetCRC32Value(), false, serializedProductDetails != null ? serializedProductDetails : "");
        // Reuses an existing entry so a purchase cached before the details arrived is kept.
        ProductData productData = _productDatas.get(productDetailId);
        if (productData == null)
            productData = new ProductData();
        productData.productDetails = productDetails;
        _productDatas.put(productDetailId, productData);
    }

    /**
     * Maps a Play purchase to the bridge state, reports it per product ID and caches it. PURCHASED
     * with a valid signature gives VerifiedPurchase, and PURCHASED with a failed check or any
     * exception gives Purchased with error -1. PENDING gives Pending, and every other state gives
     * NotPurchased. No other state is ever returned.
     */
    private Product_PurchaseState UpdateProductDatas(Purchase purchase)
    {
        Product_PurchaseState purchaseState = Product_PurchaseState.NotPurchased;
        int error = 0;
        String errorMessage = "";
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
        {
            boolean verified = false;
            try
            {
                // The key is fetched from the keystore on every call. If the entry is null or
                // empty, GeneratePublicKey throws a RuntimeException with no message, which lands
                // in the last catch and yields "Unknown exception: null".
                PublicKey key = GooglePlayStoreModuleBridgeHelper.GeneratePublicKey(Ivory_Java.Instance.Keystore.Get("gp_billing_license_key"));
                byte[] signatureBytes = Base64.decode(purchase.getSignature(), Base64.DEFAULT);
                Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
                signature.initVerify(key);
                // The signature is checked over the exact original JSON string, encoded with
                // String.getBytes and the platform default charset.
                signature.update(purchase.getOriginalJson().getBytes());
                // A false result sets the message without throwing, so verified stays false and
                // the state becomes Purchased.
                if (!signature.verify(signatureBytes))
                    errorMessage = "Wasn't able to verify purchase";
                else
                    verified = true;
            }
            catch (NoSuchAlgorithmException e)
            {
                errorMessage = "RSA not available: " + e;
            }
            catch (InvalidKeySpecException e)
            {
                errorMessage = "Invalid key specification: " + e;
            }
            catch (InvalidKeyException e)
            {
                errorMessage = "Invalid key: " + e;
            }
            catch (SignatureException e)
            {
                errorMessage = "Signature exception: " + e;
            }
            catch (Exception e)
            {
                errorMessage = "Unknown exception: " + e.getMessage();
            }

            if (verified)
                purchaseState = Product_PurchaseState.VerifiedPurchase;
            else
            {
                // The -1 error and the message travel to native with the state, so the failure
                // reason is kept even though the purchase is still cached.
                purchaseState = Product_PurchaseState.Purchased;
                error = -1;
            }
        }
        else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            purchaseState = Product_PurchaseState.Pending;
        // The first purchase with a non-null order ID wins; a purchase with no order ID leaves the
        // field null for the next one.
        if (_originalTransactionId == null && purchase.getOrderId() != null)
        {
            _originalTransactionId = purchase.getOrderId();
            OnOriginalTransactionIdUpdatedNative(_originalTransactionId);
        }
        List<String> productIds = purchase.getProducts();
        for(String productId : productIds)
        {
            // Sent once per product, carrying the state's CRC32 value, the full original JSON and
            // the verification error, which is 0 and empty unless the check failed.
            OnPurchaseStateUpdatedNative(productId, purchaseState.GetCRC32Value(), purchase.getOriginalJson(), _googlePlayStoreModuleBridgeHelperName, error, errorMessage);
            ProductData productData = _productDatas.get(productId);
            if (productData == null)
                productData = new ProductData();
            // Overwrites any earlier purchase for the product, so the cache holds the most
            // recently seen one, whatever its state.
            productData.purchase = purchase;
            _productDatas.put(productId, productData);
        }
        return purchaseState;
    }

    private long GetGooglePlayStoreModuleBridgeNativePtr() {return _googlePlayStoreModuleBridgeNativePtr;}

    /**
     * Callbacks declared native are implemented outside Java and bound through JNI; each call
     * hands control from these Java methods back to native code.
     */
    private native void OnRestorePurchasesSuccessfulNative();
    private native void OnSubscriptionRenewalUpdatedNative(@NonNull String productId, long subscriptionState, @NonNull String serializedPurchase);
    private native void OnProductDataUpdatedNative(@NonNull String productId, long productType, boolean isAvailable, @NonNull String serializedProductDetails);
    private native void OnUpdatePurchaseVerifiedNative(@NonNull String productId);
    private native void OnUpdatePurchaseRevokedNative(@NonNull String productId);
    private native void OnUpdatePurchaseExpiredNative(@NonNull String productId);
    private native void OnUpdatePurchaseGracePeriodNative(@NonNull String productId);
    private native void OnUpdatePurchaseRetryPeriodNative(@NonNull String productId);
    private native void OnUpdatePurchaseVerifyFailedNative(@NonNull String productId, @NonNull String managedHelperName, int errorCode, @NonNull String errorMessage);
    private native void OnPurchaseStartedNative(@NonNull String productId);
    private native void OnPurchaseCancelledNative(@NonNull String productId);
    private native void OnPurchaseVerifiedNative(@NonNull String productId);
    private native void OnPurchasePendingNative(@NonNull String productId);
    private native void OnPurchaseFailedNative(@NonNull String productId, @NonNull String productPurchaseInstanceName, int errorCode, @NonNull String errorMessage);
    private native void OnPurchaseVerifyFailedNative(@NonNull String productId, @NonNull String productPurchaseInstanceName, int errorCode, @NonNull String errorMessage);
    private native void OnCompletePurchaseSuccessfulNative(@NonNull String productId);
    private native void OnCompletePurchaseFailedNative(@NonNull String productId, @NonNull String productPurchaseInstanceName, int errorCode, @NonNull String errorMessage);
    /**
     * purchaseState receives the CRC32 value of a Product_PurchaseState, not the Play library's
     * own purchase state constant.
     */
    private native void OnPurchaseStateUpdatedNative(@NonNull String productId, long purchaseState, @NonNull String serializedPurchase, @NonNull String managedHelperName, int verifyError, @NonNull String verifyErrorMessage);
    private native void OnProductFetchedNative(@NonNull String productId);
    private native void OnProductFetchFailedNative(@NonNull String productId);
    private native void OnRestorePurchasesFailedNative(@NonNull String managedHelperName, int errorCode, @NonNull String errorMessage);
    private native void OnOriginalTransactionIdUpdatedNative(@NonNull String originalTransactionId);
    private native void OnStoreModuleBridgeInitializedNative();
    private native void OnStoreModuleBridgeInitializeFailedNative(@NonNull String managedHelperName, int errorCode, @NonNull String errorMessage);
    /**
     * Receives the handle stored by Purchase or passed to RestorePurchases, AcknowledgePurchase or
     * ConsumePurchase, with 0 and an empty message on success.
     */
    private native void OnStoreModuleBridgeHelperCompletionNative(long completionNativePtr, @NonNull String managedHelperName, int errorCode, @NonNull String errorMessage);
}
