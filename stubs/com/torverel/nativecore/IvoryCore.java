/*
 * Stand-in for the Ivory native core, the C++ library behind every native method in
 * com.torverel.ivorysdk (it is not rebuilt here). Robolectric routes those natives to the shadows
 * below (registered in robolectric.properties). The stand-in records every callback with its
 * arguments, answers the natives that the app reads from plain state that a host run sets, and keeps the
 * Events registry.
 */
package com.torverel.nativecore;

import com.torverel.ivorysdk.core.GooglePlayStoreModuleBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.torverel.ivorysdk.firebase.FirebaseModuleBridgeHelper;
import com.torverel.ivorysdk.onetrust.OneTrustModuleBridgeHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class IvoryCore {

    /** Every call the core received, in order, as "Name(arg, arg)". */
    public static final List<String> calls = new ArrayList<>();

    // State a host run sets and the natives answer from
    public static final Map<String, String> keystore = new HashMap<>();
    public static final Map<Ivory_Java.ConsentCategory, Ivory_Java.ConsentStatus> consents = new HashMap<>();
    public static boolean consentsReady;
    public static Ivory_Java.ConsentUIType consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;
    public static final Map<String, String> userProfile = new HashMap<>();
    public static final Map<String, Boolean> debugFlags = new HashMap<>();
    public static boolean debugEnabled;
    public static String debugKeywords = "";
    /** Debug panel buttons to press at the next render; each press is used once. */
    public static final Set<String> debugButtonsToPress = new HashSet<>();
    /** Debug panel checkboxes to toggle at the next render. */
    public static final Set<String> debugCheckboxesToToggle = new HashSet<>();
    public static PlatformHelper.LogLevel logLevel = PlatformHelper.LogLevel.None;
    public static boolean legacyGDPRConsentSet;
    public static boolean legacyGDPRConsent;

    // Events registry
    private static final Map<String, List<Ivory_Java.RemovableListener>> removableListeners = new HashMap<>();
    private static final Map<String, List<Ivory_Java.OneTimeListener>> oneTimeListeners = new HashMap<>();
    private static final List<Object[]> identifiedListeners = new ArrayList<>();

    private IvoryCore() {
    }

    public static void reset() {
        calls.clear();
        keystore.clear();
        consents.clear();
        consentsReady = false;
        consentUIType = Ivory_Java.ConsentUIType.ValueUnavailable;
        userProfile.clear();
        debugFlags.clear();
        debugEnabled = false;
        debugKeywords = "";
        debugButtonsToPress.clear();
        debugCheckboxesToToggle.clear();
        logLevel = PlatformHelper.LogLevel.None;
        legacyGDPRConsentSet = false;
        legacyGDPRConsent = false;
        removableListeners.clear();
        oneTimeListeners.clear();
        identifiedListeners.clear();
    }

    public static void record(String name, Object... args) {
        String call = name + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The recorded calls of that name, in order. */
    public static List<String> calls(String name) {
        List<String> named = new ArrayList<>();
        synchronized (calls) {
            for (String call : calls)
                if (call.startsWith(name + "("))
                    named.add(call);
        }
        return named;
    }

    /** Hands the event to its listeners: identified ones, one-time ones (then dropped) and removable ones (dropped once they return true). */
    public static void emit(String eventName, String value) {
        for (Object[] entry : new ArrayList<>(identifiedListeners))
            if (entry[0].equals(eventName))
                ((Ivory_Java.ListenerWithIdentifier) entry[2]).invoke(eventName, value);
        List<Ivory_Java.OneTimeListener> once = oneTimeListeners.remove(eventName);
        if (once != null)
            for (Ivory_Java.OneTimeListener listener : once)
                listener.invoke(eventName, value);
        List<Ivory_Java.RemovableListener> removable = removableListeners.get(eventName);
        if (removable != null)
            for (Ivory_Java.RemovableListener listener : new ArrayList<>(removable))
                if (listener.invoke(eventName, value))
                    removable.remove(listener);
    }

    /** The number of removable listeners the core holds for the event. */
    public static int removableListenerCount(String eventName) {
        List<Ivory_Java.RemovableListener> removable = removableListeners.get(eventName);
        return removable == null ? 0 : removable.size();
    }

    /** Fills the keystore from a config's "keystore" object. */
    private static boolean loadConfig(String name, String json) {
        record(name, json);
        try {
            JSONObject keys = new JSONObject(json).optJSONObject("keystore");
            for (Iterator<String> it = keys == null ? null : keys.keys(); it != null && it.hasNext(); ) {
                String key = it.next();
                keystore.put(key, keys.getString(key));
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    @Implements(Ivory_Java.class)
    public static class Core {
        @Implementation protected boolean LoadConfig(String json) { return loadConfig("LoadConfig", json); }
        @Implementation protected boolean LoadSecureConfig(String json) { return loadConfig("LoadSecureConfig", json); }
    }

    @Implements(Ivory_Java.KeystoreBinding.class)
    public static class Keystore {
        @Implementation protected String Get(String key) { return keystore.get(key); }
    }

    @Implements(Ivory_Java.EventsBinding.class)
    public static class Events {
        @Implementation protected void EmitNative(String eventName, String value, Ivory_Java.OneTimeListener oneTimeListener) {
            record("Emit", eventName, value);
            emit(eventName, value);
            if (oneTimeListener != null)
                oneTimeListener.invoke(eventName, value);
        }

        @Implementation protected void SystemEmit(String eventName, String value) {
            record("SystemEmit", eventName, value);
            emit(eventName, value);
        }

        @Implementation protected void AddOneTimeListener(String eventName, Ivory_Java.OneTimeListener listener) {
            oneTimeListeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
        }

        @Implementation protected void SystemAddRemovableListener(String eventName, Ivory_Java.RemovableListener listener) {
            removableListeners.computeIfAbsent(eventName, name -> new ArrayList<>()).add(listener);
        }

        @Implementation protected void AddListenerWithIdentifier(String eventName, String identifier, Ivory_Java.ListenerWithIdentifier listener) {
            identifiedListeners.add(new Object[] {eventName, identifier, listener});
        }

        @Implementation protected void RemoveListenersWithIdentifier(String identifier) {
            identifiedListeners.removeIf(entry -> entry[1].equals(identifier));
        }
    }

    @Implements(Ivory_Java.AnalyticsBinding.class)
    public static class Analytics {
        @Implementation protected void LogEvent(String event) { record("Analytics.LogEvent", event); }
        @Implementation protected void LogEvent(String event, String parameter) { record("Analytics.LogEvent", event, parameter); }
        @Implementation protected void SetUserId(String userId) { record("Analytics.SetUserId", userId); }
        @Implementation protected void SetUserProperty(String name, String value) { record("Analytics.SetUserProperty", name, value); }
    }

    @Implements(Ivory_Java.AnalyticsHelper.class)
    public static class AnalyticsHelper {
        @Implementation protected static void LogEventNative(String eventName, String value) { record("AnalyticsHelper.LogEvent", eventName, value); }
        @Implementation protected static void LogEventNative(String eventName, String value, String bundle) { record("AnalyticsHelper.LogEvent", eventName, value, bundle); }
        @Implementation protected static void SetUserIdNative(String name, String userId) { record("AnalyticsHelper.SetUserId", name, userId); }
        @Implementation protected static void SetUserPropertyNative(String name, String field, String value) { record("AnalyticsHelper.SetUserProperty", name, field, value); }
    }

    @Implements(Ivory_Java.ConsentsBinding.class)
    public static class Consents {
        @Implementation protected boolean IsReady() { return consentsReady; }
        @Implementation protected int GetConsentUITypeNative() { return consentUIType.ordinal(); }
        @Implementation protected int GetUserConsentStatusNative(int category) {
            return consents.getOrDefault(Ivory_Java.ConsentCategory.values()[category], Ivory_Java.ConsentStatus.NotSet).ordinal();
        }
        @Implementation protected boolean SetConsentId(String consentId, String actionUrl) {
            record("Consents.SetConsentId", consentId, actionUrl);
            return true;
        }
    }

    @Implements(Ivory_Java.DebugBinding.class)
    public static class Debug {
        @Implementation protected boolean IsEnabled() { return debugEnabled; }
        @Implementation protected String GetDebugKeywords() { return debugKeywords; }
        @Implementation protected void AddError(String error, boolean orDebugReport) { record("Debug.AddError", error); }
        @Implementation protected void AddWarning(String warning, boolean orDebugReport) { record("Debug.AddWarning", warning); }
        @Implementation protected void ImGuiText(String label) { record("Debug.ImGuiText", label); }
        @Implementation protected void ImGuiTextWrapped(String label) { record("Debug.ImGuiTextWrapped", label); }
        @Implementation protected void ImGuiRenderJSON(String json) { record("Debug.ImGuiRenderJSON", json); }
        @Implementation protected boolean ImGuiCollapsingHeader(String label) { return true; }
        @Implementation protected boolean ImGuiButton(String label) { return debugButtonsToPress.remove(label); }
        @Implementation protected boolean ImGuiCheckbox(String label, boolean isActive) {
            return debugCheckboxesToToggle.remove(label) != isActive;
        }
    }

    @Implements(Ivory_Java.UserProfileBinding.class)
    public static class UserProfile {
        @Implementation protected String GetUserId() { return userProfile.getOrDefault("user_id", ""); }
        @Implementation protected String GetNotificationsToken() { return userProfile.getOrDefault("notifications_token", ""); }
        @Implementation protected void SetNotificationsToken(String token) { userProfile.put("notifications_token", token); }
        @Implementation protected void SetAppSubscriptionStatus(int status) { record("UserProfile.SetAppSubscriptionStatus", Ivory_Java.SubscriptionStatus.values()[status]); }
        @Implementation protected void SetTags(String[] tags) { record("UserProfile.SetTags", Arrays.toString(tags)); }
        @Implementation protected boolean IsDebugFlagActive(String flag, boolean defaultValue) { return debugFlags.getOrDefault(flag, defaultValue); }
        @Implementation protected void SetDebugFlagActive(String flag, boolean active) { debugFlags.put(flag, active); }
    }

    @Implements(PlatformHelper.class)
    public static class Platform {
        @Implementation protected void LogNative(String message) { record("Log", message); }
        @Implementation protected void LogErrorNative(String message) { record("LogError", message); }
        @Implementation protected void LogWarningNative(String message) { record("LogWarning", message); }
        @Implementation protected int GetLogLevelNative() { return logLevel.ordinal(); }
        @Implementation protected boolean Legacy_IsGDPRConsentSet() { return legacyGDPRConsentSet; }
        @Implementation protected boolean Legacy_HasGDPRConsent() { return legacyGDPRConsent; }
    }

    /** The Play store module's callbacks into the core. */
    @Implements(GooglePlayStoreModuleBridgeHelper.class)
    public static class PlayStore {
        @Implementation protected void OnRestorePurchasesSuccessfulNative() { record("OnRestorePurchasesSuccessful"); }
        @Implementation protected void OnProductDataUpdatedNative(String productId, long productType, boolean isAvailable, String serializedProductDetails) {
            record("OnProductDataUpdated", productId, Ivory_Java.Product_Type.GetEnum(productType), serializedProductDetails);
        }
        @Implementation protected void OnUpdatePurchaseVerifiedNative(String productId) { record("OnUpdatePurchaseVerified", productId); }
        @Implementation protected void OnUpdatePurchaseRevokedNative(String productId) { record("OnUpdatePurchaseRevoked", productId); }
        @Implementation protected void OnUpdatePurchaseExpiredNative(String productId) { record("OnUpdatePurchaseExpired", productId); }
        @Implementation protected void OnUpdatePurchaseGracePeriodNative(String productId) { record("OnUpdatePurchaseGracePeriod", productId); }
        @Implementation protected void OnUpdatePurchaseRetryPeriodNative(String productId) { record("OnUpdatePurchaseRetryPeriod", productId); }
        @Implementation protected void OnUpdatePurchaseVerifyFailedNative(String productId, String helper, int errorCode, String errorMessage) {
            record("OnUpdatePurchaseVerifyFailed", productId, errorCode, errorMessage);
        }
        @Implementation protected void OnPurchaseStartedNative(String productId) { record("OnPurchaseStarted", productId); }
        @Implementation protected void OnPurchaseCancelledNative(String productId) { record("OnPurchaseCancelled", productId); }
        @Implementation protected void OnPurchaseVerifiedNative(String productId) { record("OnPurchaseVerified", productId); }
        @Implementation protected void OnPurchasePendingNative(String productId) { record("OnPurchasePending", productId); }
        @Implementation protected void OnPurchaseFailedNative(String productId, String helper, int errorCode, String errorMessage) {
            record("OnPurchaseFailed", productId, errorCode, errorMessage);
        }
        @Implementation protected void OnPurchaseVerifyFailedNative(String productId, String helper, int errorCode, String errorMessage) {
            record("OnPurchaseVerifyFailed", productId, errorCode, errorMessage);
        }
        @Implementation protected void OnCompletePurchaseSuccessfulNative(String productId) { record("OnCompletePurchaseSuccessful", productId); }
        @Implementation protected void OnCompletePurchaseFailedNative(String productId, String helper, int errorCode, String errorMessage) {
            record("OnCompletePurchaseFailed", productId, errorCode, errorMessage);
        }
        @Implementation protected void OnPurchaseStateUpdatedNative(String productId, long purchaseState, String serializedPurchase, String helper, int verifyError, String verifyErrorMessage) {
            record("OnPurchaseStateUpdated", productId, Ivory_Java.Product_PurchaseState.GetEnum(purchaseState), verifyError, verifyErrorMessage);
        }
        @Implementation protected void OnProductFetchedNative(String productId) { record("OnProductFetched", productId); }
        @Implementation protected void OnProductFetchFailedNative(String productId) { record("OnProductFetchFailed", productId); }
        @Implementation protected void OnRestorePurchasesFailedNative(String helper, int errorCode, String errorMessage) {
            record("OnRestorePurchasesFailed", errorCode, errorMessage);
        }
        @Implementation protected void OnOriginalTransactionIdUpdatedNative(String originalTransactionId) { record("OnOriginalTransactionIdUpdated", originalTransactionId); }
        @Implementation protected void OnStoreModuleBridgeInitializedNative() { record("OnStoreModuleBridgeInitialized"); }
        @Implementation protected void OnStoreModuleBridgeInitializeFailedNative(String helper, int errorCode, String errorMessage) {
            record("OnStoreModuleBridgeInitializeFailed", errorCode, errorMessage);
        }
        @Implementation protected void OnStoreModuleBridgeHelperCompletionNative(long completionNativePtr, String helper, int errorCode, String errorMessage) {
            record("Completion", completionNativePtr, errorCode, errorMessage);
        }
    }

    /** The Firebase module's callbacks into the core. */
    @Implements(FirebaseModuleBridgeHelper.class)
    public static class Firebase {
        @Implementation protected void OnRemoteConfigDownloaded() { record("OnRemoteConfigDownloaded"); }
        @Implementation protected void OnRemoteConfigDownloadFailed() { record("OnRemoteConfigDownloadFailed"); }
        @Implementation protected void OnRemoteConfigApplied(boolean needUpdate) { record("OnRemoteConfigApplied", needUpdate); }
        @Implementation protected void OnRemoteConfigApplyFailed() { record("OnRemoteConfigApplyFailed"); }
        @Implementation protected void OnSettingsChanged(String result) { record("OnSettingsChanged", result); }
        @Implementation protected void OnSettingsChangedFailed(String result) { record("OnSettingsChangedFailed", result); }
    }

    /** The consent module's callbacks into the core. */
    @Implements(OneTrustModuleBridgeHelper.class)
    public static class Consent {
        @Implementation protected void SetUserProfileCountryCode(String countryCode) { record("SetUserProfileCountryCode", countryCode); }
        @Implementation protected void SetUserProfileRegionCode(String regionCode) { record("SetUserProfileRegionCode", regionCode); }
        @Implementation protected void OnInitializedNative() { record("OnInitialized"); }
        @Implementation protected void OnInitializeFailedNative(String errorMessage) { record("OnInitializeFailed", errorMessage); }
        @Implementation protected void OnSdkConsentChanged() { record("OnSdkConsentChanged"); }
        @Implementation protected void OnConsentUIShown() { record("OnConsentUIShown"); }
        @Implementation protected void OnConsentUIHidden() { record("OnConsentUIHidden"); }
    }
}
