/*
 * Drives the app's Ivory Java layer as the native core would, and after each step prints every
 * call IvoryCore.calls recorded since the previous step. The run launches the game and loads a
 * config, then exercises system event listeners, the Play store bridge helper against registered
 * products, an analytics user property, the Firebase bridge helper with consents preset in
 * IvoryCore, and finally the consent bridge helper through its banner and preference center. The
 * printed counter and IvoryCore's static state carry over from step to step, so the order of calls
 * matters.
 */
package com.quavera.skateparty3lite.examples;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StandInPlayStore;
import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.onetrust.OneTrustModuleBridgeHelper;
import com.torverel.nativecore.IvoryCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Ivory native core: loads the app's config, creates the module bridge helpers as JNI
 * does, calls them as the core does, and prints what the core received.
 */
@RunWith(RobolectricTestRunner.class)
public class IvoryHostExample {

    /**
     * The config holds a single keystore section with the billing license key under
     * gp_billing_license_key.
     */
    static final String CONFIG = "{\"keystore\": {\"gp_billing_license_key\": "
            + "\"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEApf/E1gOjm4Lckc0viQe1z9bm9/e487xPLI2GH3iB29b3zykQFr7YiTFeR0Jc/6xfyS96efTxqLpq62UEiObGnJht53GcVmmkM4TSmp67x0eYXKofNkyaPw5yfT/sPrr856quq3jaDgn6lWf4GIPXyj03HXQiciPzGAOxVoAXEWtn8NxEDVcpsXyeL5tCNV+kclCz7TLR4cZFw5KcVxkYU8t9tEETkbDhUIZZLMj8UCpDPuPVhUNOgCaTHiRWd39nf2OLxpjUR/yTT50wPXkE/HyL+MjPe15Cd7SpRvuJTT5Q3An4mkCBx4X/NeTzSKtKk63lFWCBje8nu2EPmsZ6TwIDAQAB\"}}";

    /**
     * Index into IvoryCore.calls of the next call to print. step advances it, and consentModule
     * sets it back to 0 when it clears the list.
     */
    private int printed;

    /**
     * The caller builds the label before step runs, so any call inside the label has already
     * executed. step prints the label, idles the main looper so work posted by the step runs, and
     * then prints only the calls recorded since the previous step.
     */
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
        // Both resets clear static records that IvoryCore and the store keep, so earlier runs in
        // the same JVM do not leak into this output.
        IvoryCore.reset();
        StandInPlayStore.reset();
        // The game is launched before LoadConfig, so an activity exists for everything the later
        // steps show or look up.
        GameHost.launch();
        step("LoadConfig -> " + Ivory_Java.Instance.LoadConfig(CONFIG));

        // The first listener is kept in a variable because removing it needs the same instance
        // that was added.
        Ivory_Java.SystemEventListener first = (name, value) -> System.out.println("    listener 1: " + name + " " + value);
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized, first);
        Ivory_Java.Instance.Events.AddSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized,
                (name, value) -> System.out.println("    listener 2: " + name + " " + value));
        // Emit is called before step, so step's idle delivers anything Emit posted to the main
        // looper.
        Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.STORES_Initialized, "{\"module\":\"GooglePlay\"}");
        step("Emit(" + Ivory_Java.SystemEvents.STORES_Initialized + ") to two system event listeners");
        // Only listener 2 remains registered for the second emit.
        Ivory_Java.Instance.Events.RemoveSystemEventListener(Ivory_Java.SystemEvents.STORES_Initialized, first);
        Ivory_Java.Instance.Events.Emit(Ivory_Java.SystemEvents.STORES_Initialized, "{}");
        step("Emit again after removing listener 1");

        // The Play store module, as the core drives it
        StandInPlayStore.registerProduct("{\"productId\": \"remove_ads\", \"type\": \"inapp\", \"title\": \"Remove ads\"}");
        StandInPlayStore.registerProduct("{\"productId\": \"vip_pass\", \"type\": \"subs\", \"title\": \"VIP pass\","
                + " \"subscriptionOfferDetails\": [{\"offerToken\": \"vip-monthly\"}]}");
        // The native pointer is just the long the helper's constructor expects.
        GooglePlayStoreModuleBridgeHelper store = IvoryHost.create(GooglePlayStoreModuleBridgeHelper.class, 0x5701L);
        step("created GooglePlayStoreModuleBridgeHelper (it connects to the billing client)");
        step("Initialize([remove_ads, vip_pass, coin_doubler]) -> "
                + IvoryHost.call(store, "Initialize", (Object) new String[] {"remove_ads", "vip_pass", "coin_doubler"}));
        // Each call gets its own trailing long, 11 through 16. Each one is boxed to Long and fits
        // the helper's long parameter through IvoryHost's boxing.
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
        // Disable gets no step of its own, so its effect shows only in what the next Purchase
        // does.
        IvoryHost.call(store, "Disable");
        IvoryHost.call(store, "Purchase", "remove_ads", "{}", 16L);
        step("Disable, then Purchase(remove_ads) starts nothing");

        Ivory_Java.AnalyticsHelper.SetPurchaseStatusUserProperty(Ivory_Java.PurchaseStatus.Free);
        step("AnalyticsHelper.SetPurchaseStatusUserProperty(Free)");

        // firebaseModule sets IvoryCore.consents itself, so it does not depend on the consent
        // module having run.
        firebaseModule();
        consentModule();
    }

    /**
     * Consent module config with production and development domain identifiers, offline data paths
     * and one debug location.
     */
    static final String CONSENT_CONFIG = "{\"storage_location\": \"cdn.consent.example\", \"prod_domain_identifier\": \"skate-party-3-lite\","
            + " \"dev_domain_identifier\": \"skate-party-3-lite-test\", \"offline_domain_data_path\": \"consent/domain_data.json\","
            + " \"offline_iab_vendors_path\": \"consent/iab_vendors.json\", \"offline_google_vendors_path\": \"consent/google_vendors.json\","
            + " \"debug_locations\": [{\"name\": \"California\", \"country_code\": \"US\", \"region_code\": \"CA\"}]}";

    private void consentModule() throws Exception {
        OneTrustModuleBridgeHelper consent = new OneTrustModuleBridgeHelper();
        step("consent LoadConfig -> " + IvoryHost.call(consent, "LoadConfig", CONSENT_CONFIG));
        // Clearing the recorded calls and resetting printed keeps the index in range. It also
        // means the wait below finds only an OnInitialized that this Initialize produced.
        IvoryCore.calls.clear();
        printed = 0;
        step("consent Initialize -> " + IvoryHost.call(consent, "Initialize"));
        // Initialize finishes later, so the main looper is idled repeatedly until the core has
        // received OnInitialized, for at most a minute.
        GameHost.idleUntil(() -> !IvoryCore.calls("OnInitialized").isEmpty());
        step("  (offline data read, SDK started)");
        // GetConsentUIType returns an int used as a ConsentUIType ordinal; a value out of range
        // throws ArrayIndexOutOfBoundsException.
        System.out.println("    init response " + getField(consent, "_initResponse") + ", UI type "
                + Ivory_Java.ConsentUIType.values()[(Integer) IvoryHost.call(consent, "GetConsentUIType")]);
        printStatuses(consent);

        step("ShowConsentUI -> " + IvoryHost.call(consent, "ShowConsentUI"));
        // The banner is read back as the latest AlertDialog Robolectric recorded, so no other
        // dialog may appear between ShowConsentUI and this line.
        android.app.AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("  banner \"" + shadowOf(banner).getTitle() + "\": " + shadowOf(banner).getMessage());
        // The positive button is clicked before its label is printed. step then idles so the
        // click's work runs and the core's resulting calls print.
        banner.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        step("  tap " + banner.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText());
        printStatuses(consent);

        step("ShowDetailedConsentUI -> " + IvoryHost.call(consent, "ShowDetailedConsentUI"));
        // The preference center is the DialogFragment tagged OT_PC on the activity PlatformHelper
        // holds. That activity must be an AppCompatActivity for the support fragment manager to be
        // reachable.
        AppCompatActivity game = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        DialogFragment preferenceCenter = (DialogFragment) game.getSupportFragmentManager().findFragmentByTag("OT_PC");
        View sheet = preferenceCenter.getView();
        System.out.println("  Preference Center view tree:");
        printTree(sheet, "    ");
        // getChildAt only returns rows that are already laid out, so index 3, the row the step
        // calls Targeting, needs the w4 list to have bound at least four rows.
        RecyclerView groups = sheet.findViewById(com.lansano.otpublishers.headless.R.id.w4);
        Switch targeting = groups.getChildAt(3).findViewById(com.lansano.otpublishers.headless.R.id.group_toggle);
        targeting.performClick();
        step("  switch Targeting off");
        // The view with id u0 is the one the step label calls Confirm my choices.
        sheet.findViewById(com.lansano.otpublishers.headless.R.id.u0).performClick();
        step("  tap Confirm my choices");
        printStatuses(consent);
    }

    /**
     * Asks about every ConsentCategory in enum order, passing its ordinal as the int the helper
     * expects, and maps each returned int back through ConsentStatus.values().
     */
    private static void printStatuses(OneTrustModuleBridgeHelper consent) throws Exception {
        StringBuilder statuses = new StringBuilder("    GetUserConsentStatus:");
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            statuses.append(' ').append(category).append('=')
                    .append(Ivory_Java.ConsentStatus.values()[(Integer) IvoryHost.call(consent, "GetUserConsentStatus", category.ordinal())]);
        }
        System.out.println(statuses);
    }

    /**
     * Prints one line per view: the class name, the resource entry name if the view has an id, its
     * state if it is gone or invisible, and its text if it is a non-empty TextView. The children
     * of a GONE group are skipped, but an invisible group is still walked.
     */
    private static void printTree(View view, String indent) {
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        // getResourceEntryName needs an id that exists in the resources and throws
        // Resources.NotFoundException otherwise.
        System.out.println(indent + view.getClass().getSimpleName() + (view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId()))
                + (view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)") + text);
        if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    /**
     * Reads a field declared on the target's own class; an inherited field is not found and gives
     * NoSuchFieldException.
     */
    private static Object getField(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private void firebaseModule() throws Exception {
        // The consents are preset in IvoryCore so the Firebase helper sees Performance and
        // Functional given and Targeting not given, as the step label says.
        IvoryCore.consentsReady = true;
        IvoryCore.consents.put(Ivory_Java.ConsentCategory.Performance, Ivory_Java.ConsentStatus.ConsentGiven);
        IvoryCore.consents.put(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentNotGiven);
        IvoryCore.consents.put(Ivory_Java.ConsentCategory.Functional, Ivory_Java.ConsentStatus.ConsentGiven);
        FirebaseModuleBridgeHelper firebase = new FirebaseModuleBridgeHelper();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());
        step("Firebase project " + FirebaseApp.getInstance().getOptions().getProjectId() + ", app " + FirebaseApp.getInstance().getOptions().getApplicationId());
        step("Analytics_Initialize (Performance and Functional given, Targeting not) -> " + IvoryHost.call(firebase, "Analytics_Initialize"));
        printAnalytics(analytics);
        // Targeting becomes given and the core emits the consent change, so the second
        // printAnalytics shows what the helper did in response to that event.
        IvoryCore.consents.put(Ivory_Java.ConsentCategory.Targeting, Ivory_Java.ConsentStatus.ConsentGiven);
        IvoryCore.emit(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "");
        step("Targeting consent given, core emits " + Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged);
        printAnalytics(analytics);

        // The first name has 46 characters, more than the 40 Firebase Analytics allows in an event
        // name. The next call passes one argument, so it only works because a one-parameter
        // LogEvent is declared, since call matches on argument count.
        IvoryHost.call(firebase, "LogEvent", "skate_park_tournament_finished_with_high_score", "{\"score\": 9200, \"park\": \"maple\"}");
        IvoryHost.call(firebase, "LogEvent", "level_start");
        IvoryHost.call(firebase, "LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked,
                "{\"ad_mediator\": \"max\", \"ad_value\": 0.02, \"ad_currency\": \"USD\", \"placement\": \"level-end\"}");
        IvoryHost.call(firebase, "LogTrackedEvent", "level-up", "{\"level\": 4}");
        IvoryHost.call(firebase, "SetUserProperty", "board", "maple");
        IvoryHost.call(firebase, "SetUserId", "player-42");
        step("LogEvent (a 46-character name, then one without parameters), LogTrackedEvent (the ad impression, level-up), SetUserProperty, SetUserId");
        // Each recorded event is an array holding the name, then the parameters.
        for (Object[] event : analytics.events) {
            System.out.println("    Firebase logged " + event[0] + " " + event[1]);
        }
        System.out.println("    Firebase user id " + analytics.userId + ", user properties " + analytics.userProperties);

        IvoryHost.call(firebase, "Notifications_Initialize");
        IvoryHost.call(firebase, "Notifications_SetTag", "vip");
        // Notifications_GetToken is public, so it is called directly instead of through
        // IvoryHost.call.
        firebase.Notifications_GetToken();
        step("Notifications_Initialize, Notifications_SetTag(vip), Notifications_GetToken: auto-init "
                + FirebaseMessaging.getInstance().autoInitEnabled + ", topics " + FirebaseMessaging.getInstance().topics);

        // The config server is a temporary JSON file whose path goes into the property named by
        // FirebaseRemoteConfig.SERVER_PROPERTY. Its interstitial_hourly_cap is the text two, not a
        // number, so the second printout shows how GetLongValue treats a non-numeric value.
        File server = File.createTempFile("remote-config", ".json");
        Files.write(server.toPath(), "{\"coin_multiplier\": 2.5, \"welcome_message\": \"Winter event is live\", \"interstitial_hourly_cap\": \"two\"}"
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());
        // printRemoteConfig runs before and after DownloadAndApplyRemoteConfig, so the defaults
        // and the fetched values can be compared.
        step("RemoteConfigs_Initialize(remote_config_defaults) -> " + IvoryHost.call(firebase, "RemoteConfigs_Initialize", "remote_config_defaults"));
        printRemoteConfig(firebase);
        IvoryHost.call(firebase, "DownloadAndApplyRemoteConfig");
        step("DownloadAndApplyRemoteConfig (the config server: " + server.getName() + ")");
        printRemoteConfig(firebase);
        IvoryHost.call(firebase, "StartTrace", "level_load");
        step("StartTrace(level_load)");
        // The button label is queued before the render calls, so the debug panel treats it as
        // pressed during AnalyticsRenderDebug.
        IvoryCore.debugButtonsToPress.add("Test Custom Keys");
        IvoryHost.call(firebase, "AnalyticsRenderDebug");
        IvoryHost.call(firebase, "RemoteConfigs_RenderDebug");
        step("debug panel: AnalyticsRenderDebug with \"Test Custom Keys\" pressed, RemoteConfigs_RenderDebug");
        System.out.println("    Crashlytics custom keys " + FirebaseCrashlytics.getInstance().customKeys);
        // Clearing the property stops later code in the same JVM from reading this file as the
        // server.
        System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY);
    }

    private static void printAnalytics(FirebaseAnalytics analytics) {
        System.out.println("    Firebase consent " + analytics.consent + ", analytics collection " + analytics.analyticsCollectionEnabled
                + ", allow_personalized_ads " + analytics.userProperties.get("allow_personalized_ads")
                + ", crash collection " + FirebaseCrashlytics.getInstance().collectionEnabled);
    }

    private static void printRemoteConfig(FirebaseModuleBridgeHelper firebase) throws Exception {
        // The defaults 5L, 1.0, false and true box to Long, Double and Boolean, which IvoryHost
        // maps to long, double and boolean parameters; a plain 5 would box to Integer and not fit
        // a long. rating_prompt_enabled and missing are not in the server file.
        System.out.println("    GetLongValue(interstitial_hourly_cap, 5) -> " + IvoryHost.call(firebase, "GetLongValue", "interstitial_hourly_cap", 5L)
                + ", GetDoubleValue(coin_multiplier, 1) -> " + IvoryHost.call(firebase, "GetDoubleValue", "coin_multiplier", 1.0)
                + ", GetBooleanValue(rating_prompt_enabled, false) -> " + IvoryHost.call(firebase, "GetBooleanValue", "rating_prompt_enabled", false)
                + ", GetBooleanValue(missing, true) -> " + IvoryHost.call(firebase, "GetBooleanValue", "missing", true)
                + ", GetStringValue(welcome_message) -> " + IvoryHost.call(firebase, "GetStringValue", "welcome_message"));
    }
}
