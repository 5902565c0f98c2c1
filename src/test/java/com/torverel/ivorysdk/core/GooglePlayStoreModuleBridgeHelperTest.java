/*
 * Drives GooglePlayStoreModuleBridgeHelper through IvoryHost against StandInPlayStore and checks,
 * in order, the callbacks recorded in IvoryCore.calls. Before each test, the public half of an RSA
 * key is published as the billing license key and two products are registered: one one-time
 * product and one subscription. Purchases signed with the private half then pass verification, and
 * others fail. Every bridge call is followed by idle(), so the store's queued callbacks have run
 * before anything is asserted.
 */
package com.torverel.ivorysdk.core;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.StandInPlayStore;
import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.IvoryHost;
import com.torverel.nativecore.IvoryCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayStoreModuleBridgeHelperTest extends GameTest {

    /**
     * The key pair is static and made only while null, so later tests that see the same field
     * reuse the 2048-bit pair instead of generating another.
     */
    private static KeyPair licenseKey;
    private GooglePlayStoreModuleBridgeHelper store;

    @Before
    public void createStore() throws Exception {
        if (licenseKey == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            licenseKey = generator.generateKeyPair();
        }
        // The helper checks purchase signatures against this Base64 text of the public key's X.509
        // encoding.
        IvoryCore.keystore.put("gp_billing_license_key", Base64.getEncoder().encodeToString(licenseKey.getPublic().getEncoded()));
        // "coins" is never registered, which is why initialization reports it as a failed fetch.
        StandInPlayStore.registerProduct("{\"productId\": \"remove_ads\", \"type\": \"inapp\"}");
        StandInPlayStore.registerProduct("{\"productId\": \"vip\", \"type\": \"subs\", \"subscriptionOfferDetails\": [{\"offerToken\": \"vip-month\"}]}");
        store = IvoryHost.create(GooglePlayStoreModuleBridgeHelper.class, 1L);
        idle();
    }

    private static String purchase(String productId, String token, int state) {
        // In the tests below, a purchaseState of 1 gives a verified purchase and 2 gives a pending
        // one; the order id is "GPA." followed by the token.
        return "{\"orderId\": \"GPA." + token + "\", \"productId\": \"" + productId + "\", \"purchaseToken\": \"" + token
                + "\", \"purchaseState\": " + state + "}";
    }

    private static String sign(String json) throws Exception {
        // Signs the UTF-8 bytes of the exact JSON text with SHA1withRSA; signing any other text,
        // as one test does, makes verification fail.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(licenseKey.getPrivate());
        signature.update(json.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private Object call(String method, Object... args) throws Exception {
        Object result = IvoryHost.call(store, method, args);
        idle();
        return result;
    }

    private void initialize() throws Exception {
        assertTrue((Boolean) call("Initialize", (Object) new String[] {"remove_ads", "vip", "coins"}));
        IvoryCore.calls.clear();
    }

    @Test
    public void initializeLoadsOwnedPurchasesThenFetchesProductsAsOneTimeThenSubscription() throws Exception {
        String owned = purchase("vip", "t0", 1);
        StandInPlayStore.ownPurchase("subs", owned, sign(owned));
        assertTrue((Boolean) call("Initialize", (Object) new String[] {"remove_ads", "vip", "coins"}));
        // The owned subscription is reported before any product data. Products are then fetched
        // one-time first and subscription second, and the unregistered "coins" fails just before
        // the bridge reports itself initialized.
        assertEquals(Arrays.asList("OnOriginalTransactionIdUpdated(GPA.t0)", "OnPurchaseStateUpdated(vip, VerifiedPurchase, 0, )",
                "OnProductDataUpdated(remove_ads, OneTime, {\"productId\": \"remove_ads\", \"type\": \"inapp\"})", "OnProductFetched(remove_ads)",
                "OnProductDataUpdated(vip, Subscription, {\"productId\": \"vip\", \"type\": \"subs\", \"subscriptionOfferDetails\": [{\"offerToken\": \"vip-month\"}]})",
                "OnProductFetched(vip)", "OnProductFetchFailed(coins)", "OnStoreModuleBridgeInitialized()"), IvoryCore.calls);
        // A second Initialize returns false, whatever product list it is given.
        assertFalse("only once", (Boolean) call("Initialize", (Object) new String[] {"remove_ads"}));
    }

    @Test
    public void purchaseSignedWithTheLicenseKeyIsVerifiedCompletedOnceThenAcknowledgedAndConsumed() throws Exception {
        initialize();
        // One purchase names two products. Both get a state update, but only the product that was
        // asked for is verified before its completion; the other is verified after it.
        String json = "{\"orderId\": \"GPA.1\", \"productIds\": [\"remove_ads\", \"vip\"], \"purchaseToken\": \"t1\", \"purchaseState\": 1}";
        StandInPlayStore.queuePurchase(json, sign(json));
        call("Purchase", "remove_ads", "{}", 7L);
        assertEquals(Arrays.asList("OnPurchaseStarted(remove_ads)", "OnOriginalTransactionIdUpdated(GPA.1)",
                "OnPurchaseStateUpdated(remove_ads, VerifiedPurchase, 0, )", "OnPurchaseStateUpdated(vip, VerifiedPurchase, 0, )",
                "OnPurchaseVerified(remove_ads)", "Completion(7, 0, )", "OnPurchaseVerified(vip)"), IvoryCore.calls);

        IvoryCore.calls.clear();
        call("AcknowledgePurchase", "remove_ads", 8L);
        call("ConsumePurchase", "remove_ads", 9L);
        // Consuming twice fails the second time with response code 8 and "Purchase not owned", so
        // a consumed purchase is no longer held.
        call("ConsumePurchase", "remove_ads", 10L);
        assertEquals(Arrays.asList("OnCompletePurchaseSuccessful(remove_ads)", "Completion(8, 0, )",
                "OnCompletePurchaseSuccessful(remove_ads)", "Completion(9, 0, )",
                "OnCompletePurchaseFailed(remove_ads, 8, Purchase not owned)", "Completion(10, 8, Purchase not owned)"), IvoryCore.calls);
    }

    @Test
    public void badSignaturePendingAndCancelledPurchases() throws Exception {
        initialize();
        String json = purchase("remove_ads", "t2", 1);
        // The signature covers other JSON, so the purchase stays Purchased with code -1 and a
        // verify failure instead of becoming VerifiedPurchase.
        StandInPlayStore.queuePurchase(json, sign("{\"other\": true}"));
        call("Purchase", "remove_ads", "{}", 1L);
        assertTrue(IvoryCore.calls.contains("OnPurchaseStateUpdated(remove_ads, Purchased, -1, Wasn't able to verify purchase)"));
        assertTrue(IvoryCore.calls.contains("OnPurchaseVerifyFailed(remove_ads, -1, Wasn't able to verify purchase)"));

        IvoryCore.calls.clear();
        // The pending purchase, state 2, completes with code 0 even with an empty signature, while
        // acknowledging it fails because it is not PURCHASED.
        StandInPlayStore.queuePurchase(purchase("remove_ads", "t3", 2), "");
        call("Purchase", "remove_ads", "{}", 2L);
        call("AcknowledgePurchase", "remove_ads", 3L);
        assertEquals(Arrays.asList("OnPurchaseStarted(remove_ads)", "OnPurchaseStateUpdated(remove_ads, Pending, 0, )",
                "OnPurchasePending(remove_ads)", "Completion(2, 0, )",
                "OnCompletePurchaseFailed(remove_ads, -1, ProductState is not PURCHASED.)", "Completion(3, -1, ProductState is not PURCHASED.)"),
                IvoryCore.calls);

        IvoryCore.calls.clear();
        // With nothing queued, the flow ends cancelled with code 1. After Disable, a further
        // Purchase records nothing at all, not even a completion for 5.
        call("Purchase", "remove_ads", "{}", 4L);
        call("Disable");
        call("Purchase", "remove_ads", "{}", 5L);
        assertEquals(Arrays.asList("OnPurchaseStarted(remove_ads)", "OnPurchaseCancelled(remove_ads)", "Completion(4, 1, User canceled)"), IvoryCore.calls);
    }

    @Test
    public void subscriptionNeedsAnOfferTokenAndPassesItsReplacementOptions() throws Exception {
        initialize();
        call("Purchase", "vip", "{}", 1L);
        // Neither call reaches the store: each only logs an error, and no completion is recorded
        // for 1 or 2.
        call("Purchase", "vip", "not json", 2L);
        assertEquals(Arrays.asList("LogError(Trying to purchase a subscription without an 'offerToken' in the parameters.)",
                "LogError(Trying to purchase a subscription without invalid parameters.)"), IvoryCore.calls);

        call("Purchase", "vip", "{\"offerToken\": \"vip-month\", \"oldPurchaseToken\": \"old\", \"subscriptionReplacementMode\": 2,"
                + " \"isOfferPersonalized\": true, \"obfuscatedAccountid\": \"acc\", \"obfuscatedProfileId\": \"pro\"}", 3L);
        BillingFlowParams flow = StandInPlayStore.launchedFlows.get(0);
        assertEquals("vip-month", flow.productDetailsParamsList.get(0).offerToken);
        assertEquals("old", flow.subscriptionUpdateParams.oldPurchaseToken);
        assertEquals(2, flow.subscriptionUpdateParams.replacementMode);
        assertTrue(flow.isOfferPersonalized);
        assertEquals(Arrays.asList("acc", "pro"), Arrays.asList(flow.obfuscatedAccountId, flow.obfuscatedProfileId));
        // Index 3 follows the two logged errors and the purchase start; with no purchase queued,
        // the launched flow is cancelled.
        assertEquals("OnPurchaseCancelled(vip)", IvoryCore.calls.get(3));
    }

    @Test
    public void acknowledgeOrConsumeWithoutAPurchaseFail() throws Exception {
        initialize();
        // Neither the registered "vip" nor the unregistered "coins" has a held purchase, and both
        // fail with -1 and the same message.
        call("AcknowledgePurchase", "vip", 1L);
        call("ConsumePurchase", "coins", 2L);
        assertEquals(Arrays.asList("OnCompletePurchaseFailed(vip, -1, Product purchase instance not found.)",
                "Completion(1, -1, Product purchase instance not found.)",
                "OnCompletePurchaseFailed(coins, -1, Product purchase instance not found.)",
                "Completion(2, -1, Product purchase instance not found.)"), IvoryCore.calls);
    }

    @Test
    public void restoreAndResumeReportOwnedPurchases() throws Exception {
        initialize();
        String vip = purchase("vip", "t5", 1);
        StandInPlayStore.ownPurchase("subs", vip, sign(vip));
        // Restoring reports the owned subscription as an update, through OnUpdatePurchaseVerified
        // instead of OnPurchaseVerified, before the restore succeeds and completion 6 is sent.
        call("RestorePurchases", 6L);
        assertEquals(Arrays.asList("OnOriginalTransactionIdUpdated(GPA.t5)", "OnPurchaseStateUpdated(vip, VerifiedPurchase, 0, )",
                "OnUpdatePurchaseVerified(vip)", "OnRestorePurchasesSuccessful()", "Completion(6, 0, )"), IvoryCore.calls);

        IvoryCore.calls.clear();
        String ads = purchase("remove_ads", "t6", 1);
        StandInPlayStore.ownPurchase("inapp", ads, "bad signature");
        // Resuming the activity makes the helper report owned purchases again, as the recorded
        // failure shows. The second resume adds no second failure for the badly signed one-time
        // purchase, and the subscription reported earlier adds none.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
        assertEquals("only the unacknowledged one, once", Collections.singletonList("OnUpdatePurchaseVerifyFailed(remove_ads, -1, Wasn't able to verify purchase)"),
                IvoryCore.calls("OnUpdatePurchaseVerifyFailed"));
    }
}
