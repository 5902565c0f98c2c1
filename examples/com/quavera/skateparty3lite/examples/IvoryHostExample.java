package com.quavera.skateparty3lite.examples;

import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.nativecore.IvoryCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Ivory native core: loads the app's config, creates the module bridge helpers as JNI
 * does, calls them as the core does, and prints what the core received.
 */
@RunWith(RobolectricTestRunner.class)
public class IvoryHostExample {

    static final String CONFIG = "{\"keystore\": {\"gp_billing_license_key\": "
            + "\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApf/E1gOjm4Lckc0viQe1z9bm9/e487xPLI2GH3iB29b3zykQFr7YiTFeR0Jc/6xfyS96efTxqLpq62UEiObGnJht53GcVmmkM4TSmp67x0eYXKofNkyaPw5yfT/sPrr856quq3jaDgn6lWf4GIPXyj03HXQiciPzGAOxVoAXEWtn8NxEDVcpsXyeL5tCNV+kclCz7TLR4cZFw5KcVxkYU8t9tEETkbDhUIZZLMj8UCpDPuPVhUNOgCaTHiRWd39nf2OLxpjUR/yTT50wPXkE/HyL+MjPe15Cd7SpRvuJTT5Q3An4mkCBx4X/NeTzSKtKk63lFWCBje8nu2EPmsZ6TwIDAQAB\"}}";

    private int printed;

    private void step(String call) {
        System.out.println(call);
        shadowOf(Looper.getMainLooper()).idle();
        while (printed < IvoryCore.calls.size()) {
            System.out.println("    core received " + IvoryCore.calls.get(printed++));
        }
    }

    @Test
    public void run() throws Exception {
        System.out.println("== Ivory host example");
        IvoryCore.reset();
        StandInPlayStore.reset();
        GameHost.launch();
        step("LoadConfig -> " + Ivory_Java.Instance.LoadConfig(CONFIG));

        Ivory_Java.SystemEventListener first = (name, value) -> System.out.println("    listener 1: " + name + " " + value);
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized, first);
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized,
                (name, value) -> System.out.println("    listener 2: " + name + " " + value));
        Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.STORES_Initialized, "{\"module\":\"GooglePlay\"}");
        step("Emit(" + Ivory_Java.SystemEvents.STORES_Initialized + ") to two system event listeners");
        Ivory_Java.Instance.Events.RemoveSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized, first);
        Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.STORES_Initialized, "{}");
        step("Emit again after removing listener 1");

        // The Play store module, as the core drives it
        StandInPlayStore.registerProduct("{\"productId\": \"remove_ads\", \"type\": \"inapp\", \"title\": \"Remove ads\"}");
        StandInPlayStore.registerProduct("{\"productId\": \"vip_pass\", \"type\": \"subs\", \"title\": \"VIP pass\","
                + " \"subscriptionOfferDetails\": [{\"offerToken\": \"vip-monthly\"}]}");
        GooglePlayStoreModuleBridgeHelper store = IvoryHost.create(GooglePlayStoreModuleBridgeHelper.class, 0x5701L);
        step("created GooglePlayStoreModuleBridgeHelper (it connects to the billing client)");
        step("Initialize([remove_ads, vip_pass, coin_doubler]) -> "
                + IvoryHost.call(store, "Initialize", (Object) new String[] {"remove_ads", "vip_pass", "coin_doubler"}));
        IvoryHost.call(store, "Purchase", "remove_ads", "{}", 11L);
        step("Purchase(remove_ads) (the user cancels)");
        IvoryHost.call(store, "Purchase", "vip_pass", "{\"offerToken\": \"vip-monthly\"}", 12L);
        step("Purchase(vip_pass, offerToken vip-monthly) (the user cancels)");
        IvoryHost.call(store, "RestorePurchases", 13L);
        step("RestorePurchases (nothing is owned)");
        IvoryHost.call(store, "AcknowledgePurchase", "remove_ads", 14L);
        step("AcknowledgePurchase(remove_ads)");
        IvoryHost.call(store, "ConsumePurchase", "remove_ads", 15L);
        step("ConsumePurchase(remove_ads)");
        IvoryHost.call(store, "Disable");
        IvoryHost.call(store, "Purchase", "remove_ads", "{}", 16L);
        step("Disable, then Purchase(remove_ads) starts nothing");

        Ivory_Java.AnalyticsHelper.SetPurchaseStatusUserProperty(Ivory_Java.PurchaseStatus.Free);
        step("AnalyticsHelper.SetPurchaseStatusUserProperty(Free)");
    }
}
