/*
 * Exercises the consent bridge end to end under Robolectric: each test loads a JSON config, starts
 * the SDK, waits for its answer, then checks the calls recorded by IvoryCore and the statuses read
 * back through the bridge. Every bridge method is reached by name through IvoryHost.call, the way
 * native code reaches it, and each call is followed by idle() so posted work and dialogs settle
 * before asserting. Tests that restart the bridge swap in a new instance but keep persistent data
 * and SDK preferences, which is what lets them check what carries over from one start to the next.
 */
package com.torverel.ivorysdk.onetrust;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.quavera.skateparty3lite.GameTest;
import com.quavera.skateparty3lite.examples.GameHost;
import com.quavera.skateparty3lite.examples.IvoryHost;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentCategory;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentStatus;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentUIType;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.nativecore.IvoryCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OneTrustModuleBridgeHelperTest extends GameTest {

    /**
     * Every offline data path points at files under consent/, so a start can succeed without any
     * server; debug_locations supplies the named entry that RenderDebug later offers as a button,
     * here California with country US and region CA.
     */
    static final String CONFIG = "{\"storage_location\": \"cdn.consent.example\", \"prod_domain_identifier\": \"prod\","
            + " \"dev_domain_identifier\": \"dev\", \"offline_domain_data_path\": \"consent/domain_data.json\","
            + " \"offline_iab_vendors_path\": \"consent/iab_vendors.json\", \"offline_google_vendors_path\": \"consent/google_vendors.json\","
            + " \"sync_profile_auth_public_key\": \"sync-key\","
            + " \"debug_locations\": [{\"name\": \"California\", \"country_code\": \"US\", \"region_code\": \"CA\"}]}";

    /**
     * Not final because restart tests replace it with a fresh instance while the persisted state
     * stays behind.
     */
    private OneTrustModuleBridgeHelper consent = new OneTrustModuleBridgeHelper();

    /**
     * Calls by method name through the host, then idles the main looper so that callbacks and
     * dialogs posted by the call have run before the caller asserts anything.
     */
    private Object call(String method, Object... args) throws Exception {
        Object result = IvoryHost.call(consent, method, args);
        idle();
        return result;
    }

    private void initialize(String config) throws Exception {
        // waits for this start's own answer, so that no start is still reading its data when the test ends
        int answers = IvoryCore.calls("OnInitialized").size() + IvoryCore.calls("OnInitializeFailed").size();
        assertTrue((Boolean) call("LoadConfig", config));
        assertTrue((Boolean) call("Initialize"));
        // Counting failures as well as successes means a failed start also ends the wait, so
        // configAndOfflineDataErrors can observe its failure instead of idling forever.
        GameHost.idleUntil(() -> IvoryCore.calls("OnInitialized").size() + IvoryCore.calls("OnInitializeFailed").size() > answers);
    }

    /**
     * The bridge speaks in ordinals: the category's ordinal goes in and the returned integer
     * indexes ConsentStatus.values(), so both enum orders must match the bridge's.
     */
    private ConsentStatus status(ConsentCategory category) throws Exception {
        return ConsentStatus.values()[(Integer) call("GetUserConsentStatus", category.ordinal())];
    }

    /**
     * Reads the private _sdk field by reflection so tests can inspect or change the SDK's own
     * state directly.
     */
    private OTPublishersHeadlessSDK sdk() throws Exception {
        return (OTPublishersHeadlessSDK) getField(consent, "_sdk");
    }

    /**
     * The latest AlertDialog is the banner the bridge just opened; idling after the click lets the
     * consent callbacks it triggers run.
     */
    private void tapBanner(int button) {
        AlertDialog banner = ShadowAlertDialog.getLatestAlertDialog();
        banner.getButton(button).performClick();
        idle();
    }

    @Test
    public void consentFlowFromOfflineDataThroughTheBanner() throws Exception {
        // Before Initialize no SDK exists, so any category reads ValueUnavailable.
        assertEquals("no SDK yet", ConsentStatus.ValueUnavailable, status(ConsentCategory.Performance));
        initialize(CONFIG);
        // With no debug location stored, DE and BE are pushed to the user profile before
        // OnInitialized, and the list is compared whole, so any extra or reordered call fails.
        assertEquals(Arrays.asList("SetUserProfileCountryCode(DE)", "SetUserProfileRegionCode(BE)", "OnInitialized()"), IvoryCore.calls);
        assertEquals(ConsentUIType.GDPR.ordinal(), call("GetConsentUIType"));
        assertEquals(ConsentStatus.NotSet, status(ConsentCategory.Targeting));
        // The ValueUnavailable category stays unavailable even after a successful start.
        assertEquals(ConsentStatus.ValueUnavailable, status(ConsentCategory.ValueUnavailable));

        // Clearing the recorder makes the next assert cover only what the banner flow produces.
        IvoryCore.calls.clear();
        assertTrue((Boolean) call("TryShowConsentUI"));
        tapBanner(DialogInterface.BUTTON_NEGATIVE);
        // Reject-all yields, in order: shown event with response code 101, shown callback, reject
        // event, consent changed, hidden event, hidden callback.
        assertEquals(Arrays.asList("Analytics.LogEvent(sys_consents_ui_shown, {\"responseCode\":101})", "OnConsentUIShown()",
                "Analytics.LogEvent(sys_consents_ui_reject-all)", "OnSdkConsentChanged()", "Analytics.LogEvent(sys_consents_ui_hidden)",
                "OnConsentUIHidden()"), IvoryCore.calls);
        assertEquals(ConsentStatus.ConsentNotGiven, status(ConsentCategory.Targeting));
        assertEquals("always active", ConsentStatus.ConsentGiven, status(ConsentCategory.StrictlyNecessary));
        assertFalse("the banner is no longer due", (Boolean) call("TryShowConsentUI"));

        // ShowConsentUI opens the banner even though TryShowConsentUI just refused, and accepting
        // turns the rejected categories to ConsentGiven.
        assertTrue((Boolean) call("ShowConsentUI"));
        tapBanner(DialogInterface.BUTTON_POSITIVE);
        for (ConsentCategory category : Arrays.asList(ConsentCategory.Performance, ConsentCategory.Functional, ConsentCategory.SocialMedia)) {
            assertEquals(ConsentStatus.ConsentGiven, status(category));
        }
    }

    @Test
    public void uiTypeComesFromTheRuleAndFallsBackToTheStoredOne() throws Exception {
        // Stored debug country and region override the location used at start, so the profile gets
        // US and CA and the UI type becomes CPRA.
        PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "US");
        PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", "CA");
        initialize(CONFIG);
        assertEquals(Arrays.asList("SetUserProfileCountryCode(US)", "SetUserProfileRegionCode(CA)", "OnInitialized()"), IvoryCore.calls);
        assertEquals(ConsentUIType.CPRA.ordinal(), call("GetConsentUIType"));

        // A fresh instance that has not been started still reports CPRA, taken from what the
        // previous start stored.
        consent = new OneTrustModuleBridgeHelper();
        assertEquals("before its start answers, the last start's type", ConsentUIType.CPRA.ordinal(), call("GetConsentUIType"));
    }

    @Test
    public void debugGeoSuppressesProfileSync() throws Exception {
        // The user_id in the recorded user profile is expected to become the SDK's active profile.
        IvoryCore.userProfile.put("user_id", "player-42");
        initialize(CONFIG);
        assertEquals("synced profile", "player-42", sdk().getCurrentActiveProfile());

        // Clearing the SDK's default-user preferences drops the stored profile, so the second
        // start cannot inherit it; with a debug country stored, that start must not sync player-42
        // again.
        activity.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", 0).edit().clear().commit();
        PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "FR");
        consent = new OneTrustModuleBridgeHelper();
        initialize(CONFIG);
        assertNotEquals("player-42", sdk().getCurrentActiveProfile());
    }

    @Test
    public void configAndOfflineDataErrors() throws Exception {
        // Renaming debug_locations makes the config invalid, and text that is not JSON is refused
        // too; both return false before any start.
        assertFalse((Boolean) call("LoadConfig", CONFIG.replace("\"debug_locations\"", "\"locations\"")));
        assertFalse((Boolean) call("LoadConfig", "not json"));

        // One missing offline file makes setting offline data fail with a warning, and the start
        // then fails with response code 102, leaving the UI type unavailable.
        initialize(CONFIG.replace("consent/google_vendors.json", "consent/missing.json"));
        assertTrue(IvoryCore.calls.contains("Debug.AddWarning(OneTrust : Error setting offline data)"));
        assertEquals("started without offline data", Collections.singletonList(
                "OnInitializeFailed(No offline data was set and the consent servers can't be reached\nresponseCode:102)"), IvoryCore.calls("OnInitializeFailed"));
        assertEquals(ConsentUIType.ValueUnavailable.ordinal(), call("GetConsentUIType"));
    }

    @Test
    public void legacyConsentIsTransferredOnce() throws Exception {
        // Legacy GDPR consent set and true is carried into the SDK on first start as Targeting
        // consent, and the transfer is marked in persistent data.
        IvoryCore.legacyGDPRConsentSet = true;
        IvoryCore.legacyGDPRConsent = true;
        initialize(CONFIG);
        assertEquals(ConsentStatus.ConsentGiven, status(ConsentCategory.Targeting));
        assertTrue(PlatformHelper.Instance.GetPersistentData("ivory_ot_check_consent_transfer", false));

        // After a rejection saved directly in the SDK, a restart with the transfer flag already
        // stored does not transfer again, so the rejection stands.
        sdk().saveConsent("Banner - Reject All");
        consent = new OneTrustModuleBridgeHelper();
        initialize(CONFIG);
        assertEquals(ConsentStatus.ConsentNotGiven, status(ConsentCategory.Targeting));
    }

    @Test
    public void listenerCallbacksAndDebugPanel() throws Exception {
        initialize(CONFIG);
        IvoryCore.calls.clear();
        // Listener methods are called directly as the SDK would call them; purpose and SDK-list
        // changes both log sdk-consent-changed, only the SDK-list one also fires
        // OnSdkConsentChanged, and vendor changes log their own event.
        consent.onPreferenceCenterPurposeConsentChanged("C0002", 0);
        consent.onSdkListSdkConsentChanged("sdk-7", 1);
        consent.onVendorListVendorConsentChanged("IAB", "v9", 1);
        assertEquals(Arrays.asList("Analytics.LogEvent(sys_consents_sdk-consent-changed, {\"purposeId\":\"C0002\",\"consentStatus\":0})",
                "Analytics.LogEvent(sys_consents_sdk-consent-changed, {\"sdkId\":\"sdk-7\",\"consentStatus\":1})", "OnSdkConsentChanged()",
                "Analytics.LogEvent(sys_consents_vendor-consent-changed, {\"vendorListMode\":\"IAB\",\"vendorId\":\"v9\",\"consentStatus\":1})"), IvoryCore.calls);

        // A queued button label makes the recorded debug UI report that button pressed during
        // RenderDebug, so pressing California stores its country code US; the panel also prints
        // the last UI type and MISSING for an absent TC string.
        IvoryCore.debugButtonsToPress.add("California");
        call("RenderDebug");
        assertEquals("US", PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", ""));
        assertTrue(IvoryCore.calls.contains("Debug.ImGuiText(last_consent_ui_type:GDPR)"));
        assertTrue(IvoryCore.calls.contains("Debug.ImGuiTextWrapped(IABTCF_TCString:\nMISSING)"));
        // Clear leaves the debug country stored as an empty value, since the default x is not what
        // comes back.
        IvoryCore.debugButtonsToPress.add("Clear");
        call("RenderDebug");
        assertEquals("", PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "x"));
    }
}
