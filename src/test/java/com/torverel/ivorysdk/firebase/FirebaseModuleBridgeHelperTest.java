/*
 * Tests FirebaseModuleBridgeHelper against Firebase objects whose recorded events, consent, user
 * properties and collection flags the test reads back. It covers how consent categories set these
 * flags, how event names and parameters are reshaped before logging, how remote config defaults,
 * fetching, activation and caching behave, and what the token callback reports. Consents are put
 * into IvoryCore before the helper reads them, and each bridge call goes through IvoryHost
 * followed by idle(), so posted work has run.
 */
package com.torverel.ivorysdk.firebase;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.IvoryHost;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentCategory;
import com.torverel.nativecore.IvoryCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirebaseModuleBridgeHelperTest extends GameTest {

    private FirebaseModuleBridgeHelper firebase;
    private FirebaseAnalytics analytics;

    @Before
    public void create() {
        firebase = new FirebaseModuleBridgeHelper();
        // Its events, consent and userProperties are what the assertions read.
        analytics = FirebaseAnalytics.getInstance(activity);
    }

    @After
    public void noServer() {
        // Cleared after each test so a later test does not fetch from this test's temporary file.
        System.clearProperty(FirebaseRemoteConfig.SERVER_PROPERTY);
    }

    private Object call(String method, Object... args) throws Exception {
        Object result = IvoryHost.call(firebase, method, args);
        idle();
        return result;
    }

    private void consent(ConsentCategory category, boolean given) {
        IvoryCore.consents.put(category, given ? Ivory_Java.ConsentStatus.ConsentGiven : Ivory_Java.ConsentStatus.ConsentNotGiven);
    }

    private Bundle loggedParams(int index, String name) {
        // Checks the logged name at that index before returning its parameters, so a wrong order
        // fails here.
        assertEquals(name, analytics.events.get(index)[0]);
        return (Bundle) analytics.events.get(index)[1];
    }

    @Test
    public void loadConfigGrantsAnalyticsOnlyWhenConsentIsGiven() throws Exception {
        assertTrue((Boolean) call("Analytics_LoadConfig", false));
        // With Performance never put and false passed, ANALYTICS_STORAGE is left unset; passing
        // true then grants it.
        assertNull("an undecided Performance consent grants nothing", analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        call("Analytics_LoadConfig", true);
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
    }

    @Test
    public void consentCategoriesSetTheFlagsAndAChangeReappliesThem() throws Exception {
        consent(ConsentCategory.Performance, true);
        consent(ConsentCategory.Functional, false);
        // Performance is given, Functional refused and Targeting never set.
        assertTrue((Boolean) call("Analytics_Initialize"));
        call("Notifications_Initialize");
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        for (ConsentType type : Arrays.asList(ConsentType.AD_STORAGE, ConsentType.AD_USER_DATA, ConsentType.AD_PERSONALIZATION)) {
            assertEquals("an undecided targeting consent denies " + type, ConsentStatus.DENIED, analytics.consent.get(type));
        }
        // An undecided Targeting consent counts as not given for ads: all three ad consent types
        // are denied and the property is "false".
        assertEquals("false", analytics.userProperties.get("allow_personalized_ads"));
        assertTrue(analytics.analyticsCollectionEnabled);
        assertTrue(FirebaseCrashlytics.getInstance().collectionEnabled);
        // Crashlytics collection follows Performance and messaging auto-init follows Functional,
        // as the flip below confirms.
        assertFalse(FirebaseMessaging.getInstance().autoInitEnabled);
        assertEquals(1, IvoryCore.calls("Consents.SetConsentId").size());
        // The consent id is sent once, and a warning is logged because the consents module was not
        // initialized.
        assertTrue(IvoryCore.calls("Debug.AddWarning").get(0).contains("Consents modules is not initialized"));

        consent(ConsentCategory.Performance, false);
        consent(ConsentCategory.Targeting, true);
        consent(ConsentCategory.Functional, true);
        // The change event makes the helper read the categories again; idle() runs that step
        // before the flags are checked.
        IvoryCore.emit(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged, "");
        idle();
        assertEquals(ConsentStatus.DENIED, analytics.consent.get(ConsentType.ANALYTICS_STORAGE));
        assertEquals(ConsentStatus.GRANTED, analytics.consent.get(ConsentType.AD_PERSONALIZATION));
        assertEquals("true", analytics.userProperties.get("allow_personalized_ads"));
        assertFalse(analytics.analyticsCollectionEnabled);
        assertFalse(FirebaseCrashlytics.getInstance().collectionEnabled);
        assertTrue(FirebaseMessaging.getInstance().autoInitEnabled);
    }

    @Test
    public void eventNamesAreCutImpressionsRemappedAndMalformedJsonDropped() throws Exception {
        call("Analytics_Initialize");
        call("LogEvent", "a_very_long_event_name_that_goes_past_forty_chars", "{\"score\": 7}");
        call("LogTrackedEvent", Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "{\"ad_mediator\": \"max\", \"ad_value\": 0.02, \"adunit_id\": \"u1\", \"extra\": 1}");
        call("LogTrackedEvent", "level-up", "{\"ad_value\": 3}");
        call("LogEvent", "broken", "{not json");
        call("LogTrackedEvent", "broken-too", "[1]");

        // Malformed JSON and array text are dropped without logging, which leaves three events.
        assertEquals(3, analytics.events.size());
        // The name is cut to its first 40 characters.
        assertEquals(7L, loggedParams(0, "a_very_long_event_name_that_goes_past_fo").get("score"));
        // The tracked impression is logged as ad_impression. ad_mediator, ad_value and adunit_id
        // are renamed to ad_platform, value and ad_unit_name, and other keys are kept.
        Bundle impression = loggedParams(1, "ad_impression");
        assertEquals("max", impression.getString("ad_platform"));
        assertEquals(0.02, impression.getDouble("value"), 0);
        assertEquals("u1", impression.getString("ad_unit_name"));
        assertEquals(1L, impression.get("extra"));
        assertNull(impression.get("ad_mediator"));
        // A hyphen in the name of a tracked event becomes an underscore.
        assertEquals("only the impression's keys are remapped", 3L, loggedParams(2, "level_up").get("ad_value"));
    }

    @Test
    public void remoteConfigDefaultsFetchesAndTypedGetters() throws Exception {
        assertTrue((Boolean) call("RemoteConfigs_Initialize", "remote_config_defaults"));
        // These values come from the defaults named at initialization, before any fetch.
        assertEquals(3L, call("GetLongValue", "interstitial_hourly_cap", 9L));
        assertEquals(1.5, call("GetDoubleValue", "coin_multiplier", 9.0));
        assertEquals(true, call("GetBooleanValue", "rating_prompt_enabled", false));
        assertEquals("a key found nowhere gives the caller's default", 9L, call("GetLongValue", "missing", 9L));
        assertEquals("", call("GetStringValue", "missing"));

        call("DownloadAndApplyRemoteConfig");
        // Without a server property, the combined call reports both the download and the apply as
        // failed.
        assertEquals(Arrays.asList("OnRemoteConfigDownloadFailed()", "OnRemoteConfigApplyFailed()"), IvoryCore.calls);

        File server = File.createTempFile("remote-config", ".json");
        Files.write(server.toPath(), "{\"coin_multiplier\": 2.5, \"interstitial_hourly_cap\": \"two\", \"rating_prompt_enabled\": \"maybe\"}".getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SERVER_PROPERTY, server.getPath());
        IvoryCore.calls.clear();
        call("DownloadAndCacheRemoteConfig");
        // DownloadAndCacheRemoteConfig only fetches. The fetched values take effect on
        // ApplyCachedRemoteConfig, and a second apply with nothing new reports false.
        assertEquals("not active before it is applied", 1.5, call("GetDoubleValue", "coin_multiplier", 9.0));
        call("ApplyCachedRemoteConfig");
        call("ApplyCachedRemoteConfig");
        assertEquals(Arrays.asList("OnRemoteConfigDownloaded()", "OnRemoteConfigApplied(true)", "OnRemoteConfigApplied(false)"), IvoryCore.calls);
        assertEquals(2.5, call("GetDoubleValue", "coin_multiplier", 9.0));
        assertEquals("unreadable text gives the caller's default", 9L, call("GetLongValue", "interstitial_hourly_cap", 9L));
        assertEquals(false, call("GetBooleanValue", "rating_prompt_enabled", false));

        Files.write(server.toPath(), "{\"coin_multiplier\": 4}".getBytes(StandardCharsets.UTF_8));
        call("DownloadAndApplyRemoteConfig");
        // The earlier fetch is reused, so the 4 written to the server is not seen.
        assertEquals("the fetch is cached", 2.5, call("GetDoubleValue", "coin_multiplier", 9.0));
        IvoryCore.debugFlags.put("firebase_rc_debug_disable_cache", true);
        // With firebase_rc_debug_disable_cache set, initialization runs again and the next fetch
        // reads the server's current 4.
        call("RemoteConfigs_Initialize", "remote_config_defaults");
        call("DownloadAndApplyRemoteConfig");
        assertEquals(4.0, call("GetDoubleValue", "coin_multiplier", 9.0));
    }

    @Test
    public void tokenCallbackReportsWhetherTheTokenChanged() throws Exception {
        // Called directly instead of through call(), so each call needs its own idle() for the
        // token callback to run.
        firebase.Notifications_GetToken();
        idle();
        firebase.Notifications_GetToken();
        idle();
        // The helper stores the token in the user profile. The first report marks it changed, and
        // the second, with the same token, marks it unchanged.
        String token = IvoryCore.userProfile.get("notifications_token");
        assertEquals(Arrays.asList("OnSettingsChanged({\"name\":\"Firebase\",\"fcm_token\":\"" + token + "\",\"fcm_token_changed\":true})",
                "OnSettingsChanged({\"name\":\"Firebase\",\"fcm_token\":\"" + token + "\",\"fcm_token_changed\":false})"), IvoryCore.calls);
    }
}
