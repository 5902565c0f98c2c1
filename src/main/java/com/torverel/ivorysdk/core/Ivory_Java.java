/*
 * Bridges a native SDK into Java through one enum singleton whose final fields each hold a binding
 * object for one area, such as ads, consents, events, stores or remote configs. Most binding
 * methods are native declarations. The Java bodies that do exist only convert enums, fill in
 * default arguments or keep listener state. Enums cross the boundary as ordinals for the consent,
 * subscription and HTTP persistence types, and as CRC32 checksums of constant names for the
 * product types, through a shared helper. Events keeps Java listener lists behind one native
 * removable bridge per event name, while static helpers parse JSON leniently, route analytics
 * calls and hold event-name tables.
 */
package com.torverel.ivorysdk.core;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance is the only constant, so the JVM builds exactly one object. Class initialization runs
 * once and is serialized by the JVM, so each binding field below is created a single time before
 * any caller can read it.
 */
public enum Ivory_Java {
    Instance;

    /**
     * Each binding is a non-static inner class with a private constructor. These field
     * initializers are the only places in the class that call those constructors, so every binding
     * exists once and keeps an implicit reference to Instance. The fields are final, so a caller
     * can keep a binding such as Ivory_Java.Instance.Ads without it ever being replaced.
     */
    public final AdsBinding Ads = new AdsBinding();
    public final AdTokensBinding AdTokens = new AdTokensBinding();
    public final AnalyticsBinding Analytics = new AnalyticsBinding();
    public final ConsentsBinding Consents = new ConsentsBinding();
    public final ConsoleBinding Console = new ConsoleBinding();
    public final DebugBinding Debug = new DebugBinding();
    public final UserProfileBinding UserProfile = new UserProfileBinding();
    public final EventsBinding Events = new EventsBinding();
    public final FeaturesBinding Features = new FeaturesBinding();
    public final MetricsBinding Metrics = new MetricsBinding();
    public final HTTPBinding HTTP = new HTTPBinding();
    public final InAppMessagesBinding InAppMessages = new InAppMessagesBinding();
    public final KeystoreBinding Keystore = new KeystoreBinding();
    public final LocalizationsBinding Localizations = new LocalizationsBinding();
    public final NotificationsBinding Notifications = new NotificationsBinding();
    public final ProfilersBinding Profilers = new ProfilersBinding();
    public final RemoteConfigsBinding RemoteConfigs = new RemoteConfigsBinding();
    public final StoresBinding Stores = new StoresBinding();
    public final SURUSBinding SURUS = new SURUSBinding();

    /**
     * Ad calls keyed by placement name. Single-placement methods take one string and the plural
     * forms take an array of names; banners, interstitials and rewarded videos each get load, show
     * and loaded-or-shown checks. Load methods return nothing, while show, hide, reload and query
     * methods return a native boolean, and GetBannerView and GetBannerViews return Android View
     * objects. The module methods at the top (HasModule, IsModuleActive, SetActiveModules,
     * Disable, Initialize, IsReady) repeat under the same names in the analytics, consents, in-app
     * messages, notifications, profilers, remote configs and stores bindings.
     */
    public class AdsBinding {
        /**
         * Private, so only Ivory_Java can create this binding; every binding constructor in this
         * class follows the same pattern.
         */
        private AdsBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native boolean Initialize();

        // IsReady
        public native boolean IsReady();

        // EnableBannersAutoPosition
        public native boolean EnableBannersAutoPosition(@NonNull String[] bannerAdplacements);

        // DisableBannersAutoPosition
        public native boolean DisableBannersAutoPosition(@NonNull String[] bannerAdplacements);

        // EnableBannerAutoPosition
        public native boolean EnableBannerAutoPosition(@NonNull String bannerAdplacement);

        // DisableBannerAutoPosition
        public native boolean DisableBannerAutoPosition(@NonNull String bannerAdplacement);

        // IsBannerAutoPositionEnabled
        public native boolean IsBannerAutoPositionEnabled(@NonNull String bannerAdplacement);

        // AreBannersAutoPositionEnabled
        public native boolean AreBannersAutoPositionEnabled(@NonNull String[] bannerAdplacements);

        // ----------- Banner Ad Methods -----------

        // LoadBanner
        public native void LoadBanner(@NonNull String bannerAdplacement);

        // ShowBanner
        public native boolean ShowBanner(@NonNull String bannerAdplacement);

        // HideBanner
        public native boolean HideBanner(@NonNull String bannerAdplacement);

        // ReloadBanner
        public native boolean ReloadBanner(@NonNull String bannerAdplacement);

        // IsBannerShown
        public native boolean IsBannerShown(@NonNull String bannerAdplacement);

        // GetBannerView
        public native View GetBannerView(@NonNull String bannerAdplacement);

        // LoadBanners
        public native void LoadBanners(@NonNull String[] bannerAdplacements);

        // ShowBanners
        public native boolean ShowBanners(@NonNull String[] bannerAdplacements);

        // HideBanners
        public native boolean HideBanners(@NonNull String[] bannerAdplacements);

        // AreBannersShown
        public native boolean AreBannersShown(@NonNull String[] bannerAdplacements);

        // GetBannerViews
        public native View[] GetBannerViews(@NonNull String[] bannerAdplacements);

        // ----------- Interstitial Ad Methods -----------

        // LoadInterstitial
        public native void LoadInterstitial(@NonNull String interstitialAdplacement);

        // IsInterstitialLoaded
        public native boolean IsInterstitialLoaded(@NonNull String interstitialAdplacement);

        // ShowInterstitial
        public native boolean ShowInterstitial(@NonNull String interstitialAdplacement);

        // ReloadInterstitial
        public native boolean ReloadInterstitial(@NonNull String interstitialAdplacement);

        // LoadInterstitials
        public native void LoadInterstitials(@NonNull String[] interstitialAdplacements);

        // ShowInterstitials
        public native boolean ShowInterstitials(@NonNull String[] interstitialAdplacements);

        // AreInterstitialsLoaded
        public native boolean AreInterstitialsLoaded(@NonNull String[] interstitialAdplacements);

        // ----------- Reward Video Ad Methods -----------

        // LoadRewardedVideo
        public native void LoadRewardedVideo(@NonNull String rewardVideoAdplacement);

        // IsRewardedVideoLoaded
        public native boolean IsRewardedVideoLoaded(@NonNull String rewardVideoAdplacement);

        // ShowRewardedVideo
        public native boolean ShowRewardedVideo(@NonNull String rewardVideoAdplacement);

        // ReloadRewardedVideo
        public native boolean ReloadRewardedVideo(@NonNull String rewardVideoAdplacement);

        // LoadRewardedVideos
        public native void LoadRewardedVideos(@NonNull String[] rewardVideoAdplacements);

        // ShowRewardedVideos
        public native boolean ShowRewardedVideos(@NonNull String[] rewardVideoAdplacements);

        // AreRewardedVideosLoaded
        public native boolean AreRewardedVideosLoaded(@NonNull String[] rewardVideoAdplacements);
    }

    public class AdTokensBinding {
        private AdTokensBinding() {
        }

        // IsRenewingTokens
        public native boolean IsRenewingTokens();

        // GetAdToken
        @NonNull
        public native String GetAdToken(@NonNull String adTokenName);
    }

    /**
     * Analytics calls routed to native code. Initialize here returns nothing, unlike the boolean
     * Initialize of the ads, in-app messages, remote configs and stores bindings, so readiness has
     * to be read through IsReady. The two-argument LogEvent is the path
     * AnalyticsHelper.LogEvent(String, Bundle) uses to send a Bundle, already converted to a JSON
     * string, as the parameter.
     */
    public class AnalyticsBinding {
        private AnalyticsBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native void Initialize();

        // IsReady
        public native boolean IsReady();

        // LogEvent
        public native void LogEvent(@NonNull String event);

        // LogEvent
        public native void LogEvent(@NonNull String event, @NonNull String parameter);

        // SetUserId
        public native void SetUserId(@NonNull String userId);

        // SetUserProperty
        public native void SetUserProperty(@NonNull String propertyName, @NonNull String value);
    }

    /**
     * GetConsentUIType decodes a native int by position, so the constant order is the wire format:
     * 0 Global, 1 GDPR, 2 CPRA, 3 ValueUnavailable. Inserting or reordering constants silently
     * changes which value a given native number maps to.
     */
    public enum ConsentUIType {
        Global,
        GDPR,
        CPRA,
        ValueUnavailable,
    }

    /**
     * GetUserConsentStatus sends this to native code as its ordinal, so the order here must match
     * the native numbering. For example, Targeting goes across as 3 and SocialMedia as 4.
     */
    public enum ConsentCategory {
        StrictlyNecessary,
        Performance,
        Functional,
        Targeting,
        SocialMedia,
        ValueUnavailable,
    }

    /**
     * Built from the native int by indexing values(): a returned 0 means NotSet and 2 means
     * ConsentGiven, so this order must also stay aligned with native code.
     */
    public enum ConsentStatus {
        NotSet,
        ConsentNotGiven,
        ConsentGiven,
        ValueUnavailable,
    }

    /**
     * Consent calls: module lifecycle, identifiers, consent queries and UI display. The two
     * enum-returning queries wrap private native int methods and turn the returned positions into
     * constants in Java.
     */
    public class ConsentsBinding {
        private ConsentsBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native void Initialize();

        // IsReady
        public native boolean IsReady();

        // SetConsentId
        public native boolean SetConsentId(@NonNull String consentId, @NonNull String actionUrl);

        // SetCrossDeviceApplicationUserId
        public native boolean SetCrossDeviceApplicationUserId(@NonNull String crossDeviceAppUserId);

        // GetConsentUIType
        private native int GetConsentUITypeNative();

        /**
         * values() returns a fresh array on each call, and the native int indexes it directly. A
         * value outside 0 to 3 throws ArrayIndexOutOfBoundsException here rather than mapping to
         * ValueUnavailable.
         */
        public ConsentUIType GetConsentUIType() {
            return ConsentUIType.values()[GetConsentUITypeNative()];
        }

        // GetUserConsentStatus
        private native int GetUserConsentStatusNative(int category);

        /**
         * Trace: Performance has ordinal 1, which goes to the native query; if it answers 1, the
         * result is ConsentStatus.values()[1], which is ConsentNotGiven. A null category throws
         * NullPointerException at ordinal() before any native call. An answer outside 0 to 3
         * throws ArrayIndexOutOfBoundsException.
         */
        public ConsentStatus GetUserConsentStatus(ConsentCategory category) {
            return ConsentStatus.values()[GetUserConsentStatusNative(category.ordinal())];
        }

        // GetConsentJSForWebView
        @NonNull
        public native String GetConsentJSForWebView();

        // ShowConsentUI
        public native boolean ShowConsentUI();

        // ShowDetailedConsentUI
        public native boolean ShowDetailedConsentUI();
    }

    /**
     * Hands either a notification payload as a JSON string or a deep-link URL string to native
     * handling; each method returns the native boolean unchanged.
     */
    public class ConsoleBinding {
        private ConsoleBinding() {
        }

        // HandleNotification
        public native boolean HandleNotification(@NonNull String notificationJSON);

        // HandleDeepLinkFromURL
        public native boolean HandleDeepLinkFromURL(@NonNull String deepLinkUrlString);
    }

    /**
     * Argument-less callback passed to DebugBinding.AddCustomMenu together with a menu name.
     */
    public interface InvokeListener {
        void invoke();
    }

    public class DebugBinding {
        private DebugBinding() {
        }

        // AddCustomMenu
        public native void AddCustomMenu(@NonNull String menuName, @NonNull InvokeListener invokeListener);

        // AddError
        public native void AddError(@NonNull String error, boolean orDebugReport);

        // Hide
        public native void Hide();

        // AddDiagnostics
        public native void AddDiagnostics(@NonNull String name, @NonNull String value);

        // AddDiagnosticsWithToken
        public native void AddDiagnosticsWithToken(@NonNull String name, char token, @NonNull String value);

        /**
         * Returns the native flag directly. No Java state backs it, so each call crosses to native
         * code.
         */
        public native boolean IsEnabled();

        // ImGuiText
        public native void ImGuiText(@NonNull String label);

        // ImGuiTextWrapped
        public native void ImGuiTextWrapped(@NonNull String label);

        // ImGuiCheckbox
        public native boolean ImGuiCheckbox(@NonNull String label, boolean isActive);

        // ImGuiButton
        public native boolean ImGuiButton(@NonNull String label);

        // ImGuiCollapsingHeader
        public native boolean ImGuiCollapsingHeader(@NonNull String label);

        // ImGuiIndent
        public native void ImGuiIndent();

        // ImGuiUnindent
        public native void ImGuiUnindent();

        // GetDebugKeywords
        @NonNull
        public native String GetDebugKeywords();

        // AddWarning
        public native void AddWarning(@NonNull String warning, boolean orDebugReport);

        // GetDebugReport
        @NonNull
        public native String GetDebugReport();

        // Show
        public native void Show();
        
        /**
         * Takes a whole JSON document as a single string. Java does no parsing or validation, so
         * malformed text reaches native code as is.
         */
        public native void ImGuiRenderJSON(@NonNull String json);
    }

    /**
     * UserProfile.SetAppSubscriptionStatus passes this to native code as its ordinal:
     * NonSubscriber 0, Subscriber 1, ReturningNonSubscriber 2. Reordering the constants changes
     * the numbers sent.
     */
    public enum SubscriptionStatus {
        NonSubscriber,
        Subscriber,
        ReturningNonSubscriber,
    }

    /**
     * Reads and writes of the user profile held in native code: identity, location codes, email
     * and consent flags, notification token, string key-value pairs, tags and debug flags. Only
     * SetAppSubscriptionStatus has a Java body. SetTags accepts null, and IsDebugFlagActive takes
     * a fallback boolean alongside the flag name.
     */
    public class UserProfileBinding {
        private UserProfileBinding() {
        }

        // GetUserId
        @NonNull
        public native String GetUserId();

        // GetCountryCode
        @NonNull
        public native String GetCountryCode();

        // GetRegionCode
        @NonNull
        public native String GetRegionCode();

        // GetAppBundlesId
        public native int GetAppBundlesId();

        // GetUserEmail
        @NonNull
        public native String GetUserEmail();

        // GetUserEmailConsent
        public native boolean GetUserEmailConsent();

        // GetUserEmailSendConsent
        public native boolean GetUserEmailSendConsent();

        // GetNotificationsToken
        @NonNull
        public native String GetNotificationsToken();

        // GetString
        @NonNull
        public native String GetString(@NonNull String key);

        // SetAppBundlesId
        public native void SetAppBundlesId(int id);

        // SetAppBundlesToken
        public native void SetAppBundlesToken(@NonNull String token);

        // SetUserEmail
        public native void SetUserEmail(@NonNull String email);

        // SetUserEmailConsent
        public native void SetUserEmailConsent(boolean hasConsentedToEmail);

        // SetUserEmailSendConsent
        public native void SetUserEmailSendConsent(boolean hasConsentedToSendEmail);

        // SetNotificationsToken
        public native void SetNotificationsToken(@NonNull String notificationsToken);

        // SetString
        public native void SetString(@NonNull String key, @NonNull String value);

        // SetUserPhoneNumber
        public native void SetUserPhoneNumber(@NonNull String phoneNumber);

        // SetAppSubscriptionStatus
        private native void SetAppSubscriptionStatus(int status);

        /**
         * Overload resolution sends this call to the private native int version because ordinal()
         * returns int; for example, Subscriber sends 1. A null status throws NullPointerException
         * before reaching native code. InAppMessages.StartModuleProcess calls this on every start.
         */
        public void SetAppSubscriptionStatus(SubscriptionStatus status) {
            this.SetAppSubscriptionStatus(status.ordinal());
        }

        // SetTags
        public native void SetTags(@Nullable String[] tags);

        // IsDebugFlagActive
        public native boolean IsDebugFlagActive(@NonNull String flag, boolean defaultValue);

        // IsDebugReportActive
        public native boolean IsDebugReportActive();

        // SetDebugFlagActive
        public native void SetDebugFlagActive(@NonNull String flag, boolean active);
    }

    /**
     * Callback with an event name and a value. Emit can attach one, and AddOneTimeListener
     * registers one for a named event.
     */
    public interface OneTimeListener {
        void invoke(@NonNull String eventName, @NonNull String value);
    }

    /**
     * Same shape as OneTimeListener but a separate type. It is registered through
     * AddListenerWithIdentifier under an identifier string, which RemoveListenersWithIdentifier
     * later takes.
     */
    public interface ListenerWithIdentifier {
        void invoke(@NonNull String eventName, @NonNull String value);
    }

    /**
     * Java-side listener stored in EventsBinding's lists. It is never handed to native code
     * directly, only reached through the bridge lambda built in AddSystemEventListener.
     */
    public interface SystemEventListener {
        void invoke(@NonNull String eventName, @NonNull String value);
    }

    /**
     * The only listener type here that returns a value. Its boolean result is the one way a
     * listener can end its own registration, and the bridge in AddSystemEventListener uses it once
     * its Java list is empty.
     */
    public interface RemovableListener {
        boolean invoke(@NonNull String eventName, @NonNull String value);
    }

    /**
     * Event calls to native code plus one Java-side registry. The Emit overloads fill in an empty
     * value and a null one-time listener. System listeners live in _systemEventListeners and reach
     * native code only through one bridge per event name.
     */
    public class EventsBinding {
        /**
         * Key lifecycle: AddSystemEventListener creates a key on the first add for a name,
         * RemoveSystemEventListener only shrinks that list, and the bridge lambda deletes the key
         * when it fires and finds the list empty.
         */
        private HashMap<String, ArrayList<SystemEventListener>> _systemEventListeners = new HashMap<String, ArrayList<SystemEventListener>>();

        private EventsBinding() {}

        // Emit
        private native void EmitNative(@NonNull String eventName, @NonNull String value, @Nullable OneTimeListener oneTimeListener);

        /**
         * Emits with an empty string value and no callback, the same as passing an empty string to
         * the two-argument form.
         */
        public void Emit(@NonNull String eventName) {
            EmitNative(eventName, "", null);
        }

        public void Emit(@NonNull String eventName, @NonNull String value) {
            EmitNative(eventName, value, null);
        }

        /**
         * Emit(name, null) does not compile, because null fits both this overload and the String
         * one. Callers need a typed variable or a cast to choose between them.
         */
        public void Emit(@NonNull String eventName, @Nullable OneTimeListener value) {
            EmitNative(eventName, "", value);
        }

        /**
         * Full form that the other three overloads funnel into; in the shorter ones the value
         * defaults to an empty string and the listener to null.
         */
        public void Emit(@NonNull String eventName, @NonNull String value, @Nullable OneTimeListener oneTimeListener) {
            EmitNative(eventName, value, oneTimeListener);
        }

        // AddListenerWithIdentifier
        public native void AddListenerWithIdentifier(@NonNull String eventName, @NonNull String identifier, @NonNull ListenerWithIdentifier listenerWithIdentifier);

        // AddOneTimeListener
        public native void AddOneTimeListener(@NonNull String eventName, @NonNull OneTimeListener oneTimeListener);

        // RemoveListenersWithIdentifier
        public native void RemoveListenersWithIdentifier(@NonNull String identifier);

        // SystemAddRemovableListener
        public native void SystemAddRemovableListener(@NonNull String eventName, @NonNull RemovableListener removableListener);

        // NOTE: INTERNAL ONLY. DO NOT CALL THIS METHOD FROM USER CODE!
        native void SystemEmit(@NonNull String eventName, @NonNull String value);
        /**
         * Package-private shorthand that emits a system event with an empty string value. Code
         * outside com.torverel.ivorysdk.core cannot call either SystemEmit overload.
         */
        void SystemEmit(@NonNull String eventName) {
            SystemEmit(eventName, "");
        }

        /**
         * Keeps one Java list per event name and registers one native removable listener per name,
         * only when the name has no list yet. The native side then calls a single bridge lambda that
         * fans out to every Java listener. Adding the same listener twice stores it twice, and it
         * then runs twice per emission.
         */
        public void AddSystemEventListener(@NonNull String eventName, @NonNull SystemEventListener systemEventListener) {
            // Example: adding A to an unseen name x creates an empty list, registers one bridge
            // and stores [A]. Adding B later finds the list, skips registration and stores [A, B].
            // An emission of x then calls A before B, in insertion order.
            ArrayList<SystemEventListener> listeners = _systemEventListeners.get(eventName);
            // A list in the map, even an empty one, means its bridge is still registered.
            boolean bridgeRegistered = listeners != null;
            if(listeners == null) {
                listeners = new ArrayList<>();
                _systemEventListeners.put(eventName, listeners);
            }
            // Once the list has drained to empty and the bridge has been dropped with it, the next
            // add registers a fresh bridge.
            if(!bridgeRegistered) {
                // The native side drops this listener once it returns true (no Java listeners left).
                SystemAddRemovableListener(eventName, (String triggeredEventName, String value) -> {
                    // Looks the list up again on every emission instead of capturing it. Listeners
                    // added after registration are therefore seen, and a list already removed from
                    // the map yields null here.
                    ArrayList<SystemEventListener> listenersToTrigger = EventsBinding.this._systemEventListeners.get(triggeredEventName);
                    // The list becomes empty after RemoveSystemEventListener takes the last entry.
                    // Returning true lets the bridge go, and the empty list leaves the map with it.
                    if(listenersToTrigger == null || listenersToTrigger.isEmpty()) {
                        EventsBinding.this._systemEventListeners.remove(triggeredEventName);
                        return true;
                    }
                    // The loop walks a copy, so a listener may add or remove a listener for this
                    // same event while it is being invoked.
                    for(SystemEventListener listenerToTrigger : new ArrayList<>(listenersToTrigger)) {
                        // An exception from one listener ends the loop, so later listeners miss
                        // that emission and the bridge does not reach its return.
                        listenerToTrigger.invoke(eventName, value);
                    }
                    // False keeps the bridge for later emissions while the name still has Java
                    // listeners.
                    return false;
                });
            }
            // Appended after the bridge check, so the list already holds this listener before any
            // later emission reads it.
            listeners.add(systemEventListener);
        }

        /**
         * ArrayList.remove(Object) deletes only the first equal entry, so a listener added twice
         * needs two removals. Returns false when the name has no list or the listener is absent.
         * An emptied list stays in the map until the bridge next fires; an add before that reuses
         * the existing bridge instead of registering a second one.
         */
        public boolean RemoveSystemEventListener(@NonNull String eventName, @NonNull SystemEventListener systemEventListener) {
            ArrayList<SystemEventListener> listeners = _systemEventListeners.get(eventName);
            if(listeners != null) {
                return listeners.remove(systemEventListener);
            }
            return false;
        }
    }

    /**
     * Typed reads of named metric values from native code. The getters return boxed types, so a
     * result can be null, and unboxing a null into a primitive throws NullPointerException.
     * IsValueSet and IsValueNull let a caller check a name before reading it.
     */
    public class MetricsBinding {
        private MetricsBinding() {
        }

        // IsValueSet
        public native boolean IsValueSet(String name);

        // IsValueNull
        public native boolean IsValueNull(String name);

        // GetValueBoolean
        public native Boolean GetValueBoolean(String name);

        // GetValueLong
        public native Long GetValueLong(String name);

        // GetValueDouble
        public native Double GetValueDouble(String name);

        // GetValueString
        public native String GetValueString(String name);
    }

    /**
     * HTTP.DownloadHTTPFile sends this as its ordinal: None 0, Persistent 1, PersistentAutoUpdated
     * 2. The order is the contract with native code.
     */
    public enum HTTPFilePersistence {
        None,
        Persistent,
        PersistentAutoUpdated,
    }

    /**
     * Native HTTP calls: raw bytes for a downloaded URL; download, load, cache check and cached
     * string for the remote config; and file downloads with a persistence mode.
     */
    public class HTTPBinding {
        private HTTPBinding() {

        }

        // GetHTTPFileData
        public native byte[] GetHTTPFileData(String downloadUrl);

        // DownloadAndCacheRemoteIvoryConfig
        public native void DownloadAndCacheRemoteIvoryConfig();

        // LoadCachedRemoteIvoryConfig
        public native boolean LoadCachedRemoteIvoryConfig();

        // IsRemoteIvoryConfigCached
        public native boolean IsRemoteIvoryConfigCached();

        // GetCachedRemoteIvoryConfig
        public native String GetCachedRemoteIvoryConfig();

        /**
         * Private int form, reached only through the enum overload below, so callers can send only
         * the three defined modes.
         */
        private native boolean DownloadHTTPFile(String url, String fileName, int persistenceValue);

        /**
         * Trace: Persistent has ordinal 1, so the native call gets (url, fileName, 1) and its
         * boolean comes back unchanged. A null persistence throws NullPointerException before any
         * download starts.
         */
        public boolean DownloadHTTPFile(String url, String fileName, HTTPFilePersistence persistence) {
            return DownloadHTTPFile(url, fileName, persistence.ordinal());
        }
    }

    /**
     * Receives completion data as one JSON string; StartModuleProcess passes it to native code
     * untouched.
     */
    public interface CompletionListener {
        void invoke(String completionDataJSONS);
    }

    /**
     * Receives an action type and its data as a JSON string; StartModuleProcess passes it to
     * native code.
     */
    public interface ActionListener {
        void invoke(String actionType, String actionDataJSONS);
    }

    /**
     * In-app message calls to native code. StartModuleProcess is the only method with Java logic,
     * and InitializeModule targets one module by name.
     */
    public class InAppMessagesBinding {
        private InAppMessagesBinding() {
        }

        // StartModuleProcess
        private native void NativeStartModuleProcess(@NonNull CompletionListener completionListener, @NonNull ActionListener actionListener, @NonNull String appLaunchInAppMessageType);

        /**
         * Writes subscription status, then tags, to the user profile, and only then starts the
         * native process, so both values are stored before that call. SetAppSubscriptionStatus
         * throws NullPointerException for a null status before anything reaches native code, while
         * null tags are allowed and passed through.
         */
        public void StartModuleProcess(SubscriptionStatus subscriptionState, @Nullable String[] tags, @NonNull CompletionListener completionListener, @NonNull ActionListener actionListener, @NonNull String appLaunchInAppMessageType) {
            Ivory_Java.Instance.UserProfile.SetAppSubscriptionStatus(subscriptionState);
            Ivory_Java.Instance.UserProfile.SetTags(tags);
            NativeStartModuleProcess(completionListener, actionListener, appLaunchInAppMessageType);
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native boolean Initialize();

        // InitializeModule
        public native boolean InitializeModule(@NonNull String moduleNameToInitialize);

        // IsReady
        public native boolean IsReady();
    }

    /**
     * Single native lookup by key. Get carries no nullness annotation, unlike many string getters
     * here, so a caller cannot count on a non-null result.
     */
    public class KeystoreBinding {
        private KeystoreBinding() {}

        // Get
        public native String Get(@NonNull String key);
    }

    public class LocalizationsBinding {
        private LocalizationsBinding() {}

        // GetLocalizedText
        public native String GetLocalizedText(@NonNull String key);
    }

    /**
     * Module lifecycle plus SetTag, which passes one string value to native code.
     */
    public class NotificationsBinding {
        private NotificationsBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native void Initialize();

        // IsReady
        public native boolean IsReady();

        // SetTag
        public native void SetTag(@NonNull String value);
    }

    /**
     * StartTrace, IncrementTraceMetric, SetTraceAttribute, GetTraceAttribute and StopTrace all
     * take the same key string. Java keeps no trace state, so the caller must pass matching keys
     * across calls.
     */
    public class ProfilersBinding {
        private ProfilersBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native void Initialize();

        // IsReady
        public native boolean IsReady();

        // StartTrace
        public native void StartTrace(@NonNull String key);

        // IncrementTraceMetric
        public native void IncrementTraceMetric(@NonNull String key, @NonNull String metricName, long metricIncrementValue);

        // SetTraceAttribute
        public native void SetTraceAttribute(@NonNull String key, @NonNull String attributeName, @NonNull String attributeValue);

        // GetTraceAttribute
        public native String GetTraceAttribute(@NonNull String key, @NonNull String attributeName);

        // StopTrace
        public native void StopTrace(@NonNull String key);
    }

    public class RemoteConfigsBinding {
        private RemoteConfigsBinding() {

        }

        // GetStringValue
        @NonNull
        public native String GetStringValue(@NonNull String key);

        // GetDoubleValue
        public native double GetDoubleValue(@NonNull String key, double defaultValue);

        // GetLongValue
        public native long GetLongValue(@NonNull String key, long defaultValue);

        // GetBooleanValue
        public native boolean GetBooleanValue(@NonNull String key, boolean defaultValue);

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native boolean Initialize();

        // IsReady
        public native boolean IsReady();

        // DownloadAndCacheRemoteConfig
        public native void DownloadAndCacheRemoteConfig();

        // ApplyCachedRemoteConfig
        public native void ApplyCachedRemoteConfig();

        // DownloadAndApplyRemoteConfig
        public native void DownloadAndApplyRemoteConfig();
    }

    /**
     * Purchase callback: a purchase state constant and a JSONArray of transaction ids that may be
     * null.
     */
    public interface PurchaseCompletion {
        void invoke(Product_PurchaseState purchaseState, @Nullable JSONArray transactionIds);
    }

    /**
     * Callback for restore and complete-purchase calls, given a JSONArray that may be null.
     */
    public interface Completion {
        void invoke(@Nullable JSONArray data);
    }

    /**
     * Store calls to native code: module lifecycle, app purchase metadata, product data as objects
     * or JSON strings, per-product states, and purchase actions. Enum results use the CRC32-backed
     * Product_ types, and GetProductDatas maps key strings to arrays of ProductData.
     */
    public class StoresBinding {
        private StoresBinding() {
        }

        // HasModule
        public native boolean HasModule(@NonNull String moduleName);

        // IsModuleActive
        public native boolean IsModuleActive(@NonNull String moduleName);

        // SetActiveModules
        public native void SetActiveModules(@NonNull String[] targetModules);

        // Disable
        public native void Disable();

        // Initialize
        public native boolean Initialize();

        // InitializeModule
        public native boolean InitializeModule(@NonNull String moduleNameToInitialize);

        // IsReady
        public native boolean IsReady();

        // GetApplicationOriginalPurchaseDate
        @NonNull
        public native String GetApplicationOriginalPurchaseDate();

        // GetApplicationOriginalAppVersion
        @NonNull
        public native String GetApplicationOriginalAppVersion();

        // GetOriginalTransactionId
        @NonNull
        public native String GetOriginalTransactionId();

        // GetProductData
        @Nullable
        public native ProductData GetProductData(@NonNull String productDataId);

        // GetProductDataJSONString
        @NonNull
        public native String GetProductDataJSONString(@NonNull String productDataId);

        // GetProductType
        public native Ivory_Java.Product_Type GetProductType(@NonNull String productDataId);

        // GetProductPurchaseState
        public native Ivory_Java.Product_PurchaseState GetProductPurchaseState(@NonNull String productId);

        // GetProductFetchState
        public native Ivory_Java.Product_FetchState GetProductFetchState(@NonNull String productId);

        // GetProductDatas
        @NonNull
        public native HashMap<String, ProductData[]> GetProductDatas();

        // GetProductDatasFromModule
        @NonNull
        public native ProductData[] GetProductDatasFromModule(@NonNull String storeModuleName);

        // GetProductLastPurchaseErrorsJSONString
        @NonNull
        public native String GetProductLastPurchaseErrorsJSONString(@NonNull String productId);

        // IsProductConsumableOrNonRenewing
        public native boolean IsProductConsumableOrNonRenewing(@NonNull String productId);

        // GetProductLatestPurchaseDataJSONString
        @NonNull
        public native String GetProductLatestPurchaseDataJSONString(@NonNull String productId);

        // GetProductLatestSubscriptionRenewalDataJSONString
        @NonNull
        public native String GetProductLatestSubscriptionRenewalDataJSONString(@NonNull String productId);

        // GetProductLatestPurchaseData
        @Nullable
        public native Ivory_Java.PurchaseData GetProductLatestPurchaseData(@NonNull String productId);

        // GetProductLatestSubscriptionRenewalData
        @Nullable
        public native Ivory_Java.SubscriptionRenewalData GetProductLatestSubscriptionRenewalData(@NonNull String productId);

        // Purchase
        public native void Purchase(@NonNull String productId, @NonNull String offerIdToken, @Nullable PurchaseCompletion purchaseCompletion);
        /**
         * Defaults to an empty offer token and no completion callback.
         */
        public void Purchase(@NonNull String productId) {
            Purchase(productId, "", null);
        }
        /**
         * Keeps the offer token and passes no completion callback.
         */
        public void Purchase(@NonNull String productId, @NonNull String offerIdToken) {
            Purchase(productId, offerIdToken, null);
        }
        /**
         * Purchase(id, null) does not compile, since null matches both this overload and the
         * String offer-token one; a typed null or a cast picks one.
         */
        public void Purchase(@NonNull String productId, @Nullable PurchaseCompletion purchaseCompletion) {
            Purchase(productId, "", purchaseCompletion);
        }

        // RestorePurchases
        public native void RestorePurchases(@Nullable Completion completion);
        /**
         * Restores with no completion callback.
         */
        public void RestorePurchases() {
            RestorePurchases(null);
        }

        // CompletePurchase
        public native void CompletePurchase(@NonNull String productId, @Nullable Completion completion);
        /**
         * Completes a purchase with no completion callback.
         */
        public void CompletePurchase(@NonNull String productId) {
            CompletePurchase(productId, null);
        }
    }

    /**
     * Returns null instead of throwing when the text is not a JSON array. For example, "[1,2]"
     * yields a two-element array, while "{}" yields null because array text must start with a
     * bracket.
     */
    public static @Nullable JSONArray StringToJSONArray(@NonNull String jsonString) {
        JSONArray json = null;
        try {
            json = new JSONArray(jsonString);
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * Same lenient parse for objects: "{}" yields an empty object, while "[1]" yields null because
     * that text is an array, not an object.
     */
    public static @Nullable JSONObject StringToJSONObject(@NonNull String jsonString) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * Three native calls returning booleans; Java adds no logic or state.
     */
    public class SURUSBinding {
        private SURUSBinding() {
        }

        // IsReady
        public native boolean IsReady();

        // IsAppBundlesBundledProduct
        public native boolean IsAppBundlesBundledProduct();

        // RefreshUserInformation
        public native boolean RefreshUserInformation();
    }

    /**
     * Per-placement feature checks answered entirely by native code.
     */
    public class FeaturesBinding {
        private FeaturesBinding() {}

        // IsFeatureUnlocked
        public native boolean IsFeatureUnlocked(@NonNull String featurePlacement);

        // IsFeatureLapsed
        public native boolean IsFeatureLapsed(@NonNull String featurePlacement);
    }

    /**
     * Immutable purchase record with public final fields. Nothing in this class calls the private
     * constructor, so instances reach Java as results such as Stores.GetProductLatestPurchaseData,
     * which may return null.
     */
    public static final class PurchaseData {
        private PurchaseData(String applicationId, String productId, String purchaseDataId, long purchaseDate, int quantity) {
            this.applicationId = applicationId;
            this.productId = productId;
            this.purchaseDataId = purchaseDataId;
            this.purchaseDate = purchaseDate;
            this.quantity = quantity;
        }

        public final String applicationId;
        public final String productId;
        public final String purchaseDataId;
        public final long purchaseDate;
        public final int quantity;
    }

    public static final class SubscriptionRenewalData {

    }

    /**
     * Crosses to native code as a CRC32 of the constant name rather than its position. Constants
     * can be reordered freely, but renaming one changes its number. GetEnum maps a checksum back
     * and returns null for any checksum that no name produces.
     */
    public enum Product_Type {
        Unknown,
        OneTime,
        Subscription,
        ;

        /**
         * Java initializes enum constants before other static fields, so values() is complete when
         * this helper is built.
         */
        private final static CRC32EnumHelper<Product_Type> crc32EnumHelper = new CRC32EnumHelper<>(Product_Type.values());
        public static Product_Type GetEnum(long enumCRC32) {
            return crc32EnumHelper.GetEnum(enumCRC32);
        }
        /**
         * Read from the helper's map. Every constant has an entry, so this never falls back to the
         * helper's 0.
         */
        public long GetCRC32Value() {
            return crc32EnumHelper.GetCRC32Value(this);
        }
    }

    /**
     * Same name-checksum mapping as Product_Type, over ten states. Stores.GetProductPurchaseState
     * and PurchaseCompletion use this type.
     */
    public enum Product_PurchaseState {
        Unknown,
        NotPurchased,
        Purchasing,
        Pending,
        Revoked,
        Expired,
        RetryPeriod,
        GracePeriod,
        Purchased,
        VerifiedPurchase,
        ;

        private final static CRC32EnumHelper<Product_PurchaseState> crc32EnumHelper = new CRC32EnumHelper<>(Product_PurchaseState.values());
        public static Product_PurchaseState GetEnum(long enumCRC32) {
            return crc32EnumHelper.GetEnum(enumCRC32);
        }
        public long GetCRC32Value() {
            return crc32EnumHelper.GetCRC32Value(this);
        }
    }

    /**
     * Name-checksum mapping over three fetch states, returned by Stores.GetProductFetchState.
     */
    public enum Product_FetchState {
        Unknown,
        Valid,
        Invalid,
        ;

        private final static CRC32EnumHelper<Product_FetchState> crc32EnumHelper = new CRC32EnumHelper<>(Product_FetchState.values());
        public static Product_FetchState GetEnum(long enumCRC32) {
            return crc32EnumHelper.GetEnum(enumCRC32);
        }
        public long GetCRC32Value() {
            return crc32EnumHelper.GetCRC32Value(this);
        }
    }

    /**
     * Immutable product description: id, type, consumable flag, name, description, locale
     * identifier and offers. Each offer holds one price, with its period, and a list of discounts,
     * and each discount has its own price list. The lists are stored by reference, not copied.
     */
    public static final class ProductData {
        private ProductData(String productId,
                            Product_Type productType,
                            boolean isProductConsumableOrNonRenewing,
                            String productName,
                            String productDescription,
                            String productLocaleIdentifier,
                            List<OfferData> offerData) {
            this.productId = productId;
            this.productType = productType;
            this.isConsumableOrNonRenewing = isProductConsumableOrNonRenewing;
            this.productName = productName;
            this.productDescription = productDescription;
            this.productLocaleIdentifier = productLocaleIdentifier;
            // The parameter is offerData but the field is offerDatas; both refer to the same list
            // object.
            this.offerDatas = offerData;
        }

        /**
         * One offer: id, token, tag list, a single PriceData and a list of DiscountData, all kept
         * in public final fields.
         */
        public static final class OfferData {
            private OfferData(String id, String idToken, List<String> tags, PriceData priceData, List<DiscountData> discountDatas) {
                this.offerId = id;
                this.offerIdToken = idToken;
                this.offerTags = tags;
                this.priceData = priceData;
                this.discountDatas = discountDatas;
            }

            /**
             * Holds the price as a double next to a currency code and a formatted string. The
             * formatted text is stored as given, not derived from price here.
             */
            public static final class PriceData {
                private PriceData(double price, String currencyCode, String formattedPrice, PeriodData periodData) {
                    this.price = price;
                    this.currencyCode = currencyCode;
                    this.formattedPrice = formattedPrice;
                    this.periodData = periodData;
                }

                /**
                 * Three values stored unchanged, with the unit as a checksum-mapped
                 * Product_Period_Unit.
                 */
                public static final class PeriodData {
                    private PeriodData(long periodUnitCount, Product_Period_Unit periodUnit, long periodCount) {
                        this.periodUnitCount = periodUnitCount;
                        this.periodUnit = periodUnit;
                        this.periodCount = periodCount;
                    }

                    public final long periodUnitCount;
                    public final Product_Period_Unit periodUnit;
                    public final long periodCount;
                }

                public final double price;
                public final String currencyCode;
                public final String formattedPrice;
                public final PeriodData periodData;
            }

            /**
             * Discount offer with id, token, tags and a list of PriceData, so one discount can
             * carry several prices.
             */
            public static final class DiscountData {
                private DiscountData(String discountOfferId,
                                     String discountOfferIdToken,
                                     List<String> discountOfferTags,
                                     List<PriceData> priceDatas) {
                    this.discountOfferId = discountOfferId;
                    this.discountOfferIdToken = discountOfferIdToken;
                    this.discountOfferTags = discountOfferTags;
                    this.priceDatas = priceDatas;
                }

                public final String discountOfferId;
                public final String discountOfferIdToken;
                public final List<String> discountOfferTags;
                public final List<PriceData> priceDatas;
            }

            public final String offerId;
            public final String offerIdToken;
            public final List<String> offerTags;
            public final PriceData priceData;
            public final List<DiscountData> discountDatas;
        }

        public final String productId;
        public final Product_Type productType;
        public final boolean isConsumableOrNonRenewing;
        public final String productName;
        public final String productDescription;
        public final String productLocaleIdentifier;
        public final List<OfferData> offerDatas;
    }

    /**
     * Period units mapped by name checksum like the other Product_ enums, so constant position
     * does not matter to native code.
     */
    public enum Product_Period_Unit {
        Day,
        Week,
        Month,
        Year,
        ;

        private final static CRC32EnumHelper<Product_Period_Unit> crc32EnumHelper = new CRC32EnumHelper<>(Product_Period_Unit.values());
        public static Product_Period_Unit GetEnum(long enumCRC32) {
            return crc32EnumHelper.GetEnum(enumCRC32);
        }
        public long GetCRC32Value() {
            return crc32EnumHelper.GetCRC32Value(this);
        }
    }

    /**
     * Event-name strings grouped by area. They are plain strings, so each can be passed wherever
     * Events takes an event name. The fields are static but not final, so they are not
     * compile-time constants and cannot serve as switch case labels.
     */
    public static final class SystemEvents {
        // system events
        public static String IVORY_ApplicationInitialized                      = "sys_ivory_application-initialized";
        public static String IVORY_ConfigLoaded                                = "sys_ivory_config-loaded";
        public static String IVORY_ConfigLoadFailed                            = "sys_ivory_config-load-failed";

        public static String UI_Initialized                                    = "sys_ui_initialized";
        public static String UI_InitializeFailed                               = "sys_ui_initialize-failed";

        public static String SURUS_Initialized                                 = "sys_surus_initialized";
        public static String SURUS_InitializeFailed                            = "sys_surus_initialize-failed";

        public static String USER_PROFILE_LocationChanged                      = "sys_user_profile_location-changed";
        public static String USER_PROFILE_CountryUpdated                       = "sys_user_profile_country-updated";
        public static String USER_PROFILE_RegionUpdated                        = "sys_user_profile_region-updated";
        public static String USER_PROFILE_EmailChanged                         = "sys_user_profile_email-changed";
        public static String USER_PROFILE_EmailConsentChanged                  = "sys_user_profile_email-consent-changed";

        public static String SURUS_USER_REFRESH_Complete                       = "sys_surus_user_refresh_complete";

        public static String ADS_Initialized                                   = "sys_ads_initialized";
        public static String ADS_BANNER_HouseBanner                            = "sys_ads_banner_house-banner";
        public static String ADS_BANNER_ModalClicked                           = "sys_ads_banner_modal-clicked";
        public static String ADS_BANNER_ModalHidden                            = "sys_ads_banner_modal-hidden";
        public static String ADS_BANNER_ModalShown                             = "sys_ads_banner_modal-shown";

        public static String CONSENTS_Initialized                              = "sys_consents_initialized";

        public static String CONSENTS_Initializing                             = "sys_consents_initializing";
        public static String CONSENTS_InitializeFailed                         = "sys_consents_initialize-failed";
        public static String CONSENTS_SdkConsentChanged                        = "sys_consents_sdk-consent-changed";

        public static String CONSENTS_CONSENT_UI_Shown                         = "sys_consents_consent_ui_shown";

        public static String ADS_AD_MEDIATOR_SDK_Initializing                  = "sys_ads_ad_mediator_sdk_initializing";
        public static String ADS_AD_MEDIATOR_SDK_Initialized                   = "sys_ads_ad_mediator_sdk_initialized";
        public static String ADS_AD_MEDIATOR_SDK_InitializeFailed              = "sys_ads_ad_mediator_sdk_initialize-failed";

        public static String CONSENTS_CONSENT_UI_Hidden                        = "sys_consents_consent_ui_hidden";

        public static String ADS_BANNER_Loading                                = "sys_ads_banner_loading";
        public static String ADS_BANNER_Loaded                                 = "sys_ads_banner_loaded";
        public static String ADS_BANNER_LoadFailed                             = "sys_ads_banner_load-failed";
        public static String ADS_BANNER_RemoveAdsClicked                       = "sys_ads_banner_remove-ads-clicked";

        public static String STORES_Initialized                                = "sys_stores_initialized";
        public static String STORES_InitializeFailed                           = "sys_stores_initialize-failed";

        public static String PROFILERS_Initialized                             = "sys_profilers_initialized";
        public static String PROFILERS_InitializeFailed                        = "sys_profilers_initialize-failed";

        public static String STORES_PRODUCT_Fetched                            = "sys_stores_product_fetched";
        public static String STORES_PRODUCT_FetchFailed                        = "sys_stores_product_fetch-failed";

        public static String STORES_PURCHASE_Started                           = "sys_stores_purchase_started";
        public static String STORES_PURCHASE_Verified                          = "sys_stores_purchase_verified";
        public static String STORES_PURCHASE_VerifyFailed                      = "sys_stores_purchase_verify-failed";
        public static String STORES_PURCHASE_Successful                        = "sys_stores_purchase_successful";
        public static String STORES_PURCHASE_Failed                            = "sys_stores_purchase_failed";
        public static String STORES_PURCHASE_Pending                           = "sys_stores_purchase_pending";
        public static String STORES_PURCHASE_Cancelled                         = "sys_stores_purchase_cancelled";

        public static String STORES_PURCHASE_STATE_UI_ShouldShow              = "sys_stores_purchase_state_ui_should-show";
        public static String STORES_PURCHASE_STATE_UI_ShouldHide              = "sys_stores_purchase_state_ui_should-hide";
        public static String STORES_PURCHASE_STATE_UI_Hidden                  = "sys_stores_purchase_state_ui_hidden";
        public static String STORES_PURCHASE_STATE_UI_Shown                   = "sys_stores_purchase_state_ui_shown";

        public static String STORES_PURCHASE_STATE_UI_StatusMessage           = "sys_stores_purchase_state_ui_status-message";

        public static String STORES_RESTORE_PURCHASES_Successful               = "sys_stores_restore_purchases_successful";
        public static String STORES_RESTORE_PURCHASES_Failed                   = "sys_stores_restore_purchases_failed";
        public static String STORES_COMPLETE_PURCHASE_Successful               = "sys_stores_complete_purchase_successful";
        public static String STORES_COMPLETE_PURCHASE_Failed                   = "sys_stores_complete_purchase_failed";
        public static String STORES_ORIGINAL_TRANSACTION_ID_Updated            = "sys_stores_original_transaction_id_updated";

        public static String STORES_UPDATE_PURCHASE_Verified                   = "sys_stores_update_purchase_verified";
        public static String STORES_UPDATE_PURCHASE_VerifyFailed               = "sys_stores_update_purchase_verify-failed";
        public static String STORES_UPDATE_PURCHASE_Expired                    = "sys_stores_update_purchase_expired";
        public static String STORES_UPDATE_PURCHASE_Revoked                    = "sys_stores_update_purchase_revoked";
        public static String STORES_UPDATE_PURCHASE_GracePeriod                = "sys_stores_update_purchase_grace-period";
        public static String STORES_UPDATE_PURCHASE_RetryPeriod                = "sys_stores_update_purchase_retry-period";

        public static String NOTIFICATIONS_Initialized                           = "sys_notifications_initialized";
        public static String NOTIFICATIONS_InitializeFailed                      = "sys_notifications_initialize-failed";
        public static String NOTIFICATIONS_AUTHORIZATION_Granted                 = "sys_notifications_authorization_granted";
        public static String NOTIFICATIONS_AUTHORIZATION_NotGranted              = "sys_notifications_authorization_not-granted";
        public static String NOTIFICATIONS_MESSAGE_Received                      = "sys_notifications_message_received";
        public static String NOTIFICATIONS_MESSAGE_Clicked                       = "sys_notifications_message_clicked";
        public static String NOTIFICATIONS_SettingsChanged                       = "sys_notifications_settings-changed";
        public static String NOTIFICATIONS_SettingsChangedFailed                 = "sys_notifications_settings-changed-failed";

        public static String REMOTE_CONFIGS_Initialized                          = "sys_remote_configs_initialized";
        public static String REMOTE_CONFIGS_InitializeFailed                     = "sys_remote_configs_initialize-failed";
        public static String REMOTE_CONFIGS_Downloaded                           = "sys_remote_configs_downloaded";
        public static String REMOTE_CONFIGS_DownloadFailed                       = "sys_remote_configs_download-failed";
        public static String REMOTE_CONFIGS_Applied                              = "sys_remote_configs_applied";
        public static String REMOTE_CONFIGS_ApplyFailed                          = "sys_remote_configs_apply-failed";

        public static String CONSOLE_COMMAND_BroadcastWithArguments              = "sys_console_command_broadcast-with-arguments";
        public static String CONSOLE_COMMAND_DeepLinkFromURL                     = "sys_console_command_deep-link-from-url";
        public static String CONSOLE_COMMAND_DeepLinkFromApplication             = "sys_console_command_deep-link-from-application";

        public static String IN_APP_MESSAGES_Initialized                         = "sys_in_app_messages_initialized";
        public static String IN_APP_MESSAGES_InitializeFailed                    = "sys_in_app_messages_initialize-failed";
        public static String IN_APP_MESSAGES_MarketingPromo                      = "sys_push_notification_marketing_promo";
        public static String IN_APP_MESSAGES_ShowCustomMessageInIvoryWindow      = "sys_in_app_messages_show-custom-message-in-ivory-window";
        public static String IN_APP_MESSAGES_ShowCustomMessage                   = "sys_in_app_messages_show-custom-message";
        public static String IN_APP_MESSAGES_HideCustomMessage                   = "sys_in_app_messages_hide-custom-message";

        //analytics
        public static String ANALYTICS_Initialized                                = "sys_analytics_initialized";
        public static String ANALYTICS_InitializeFailed                           = "sys_analytics_initialize-failed";

        public static String ADS_AD_ImpressionTracked                          = "sys_ads_ad_impression-tracked";
        public static String ADS_AD_AmountEarned                               = "sys_ads_ad_amount-earned";

        public static String ADS_BANNER_Shown                                  = "sys_ads_banner_shown";
        public static String ADS_BANNER_Hidden                                 = "sys_ads_banner_hidden";

        public static String ADS_INTERSTITIAL_LoadFailed                       = "sys_ads_interstitial_load-failed";
        public static String ADS_INTERSTITIAL_Loading                          = "sys_ads_interstitial_loading";
        public static String ADS_INTERSTITIAL_Loaded                           = "sys_ads_interstitial_loaded";

        public static String ADS_REWARDED_VIDEO_Loading                        = "sys_ads_rewarded_video_loading";
        public static String ADS_REWARDED_VIDEO_Loaded                         = "sys_ads_rewarded_video_loaded";
        public static String ADS_REWARDED_VIDEO_LoadFailed                     = "sys_ads_rewarded_video_load-failed";
        public static String ADS_REWARDED_VIDEO_WillShow                       = "sys_ads_rewarded_video_will-show";
        public static String ADS_REWARDED_VIDEO_Shown                          = "sys_ads_rewarded_video_shown";
        public static String ADS_REWARDED_VIDEO_Clicked                        = "sys_ads_rewarded_video_clicked";

        public static String DEBUG_KeywordsUpdated                             = "sys_debug_keywords-updated";
        public static String DEBUG_RenderDebug                             = "sys_debug_render-debug";

        public static String ADS_INTERSTITIAL_WillShow                         = "sys_ads_interstitial_will-show";
        public static String ADS_INTERSTITIAL_Shown                            = "sys_ads_interstitial_shown";
        public static String ADS_INTERSTITIAL_Clicked                          = "sys_ads_interstitial_clicked";
        public static String ADS_INTERSTITIAL_Expired                          = "sys_ads_interstitial_expired";
        public static String ADS_INTERSTITIAL_Hidden                           = "sys_ads_interstitial_hidden";

        public static String ADS_REWARDED_VIDEO_Rewarded                       = "sys_ads_rewarded_video_rewarded";
        public static String ADS_REWARDED_VIDEO_NotRewarded                    = "sys_ads_rewarded_video_not-rewarded";
        public static String ADS_REWARDED_VIDEO_Hidden                         = "sys_ads_rewarded_video_hidden";
        public static String ADS_REWARDED_VIDEO_Expired                        = "sys_ads_rewarded_video_expired";

        public static String AD_TOKENS_Initializing                            = "sys_ad_tokens_initializing";
        public static String AD_TOKENS_Initialized                             = "sys_ad_tokens_initialized";
        public static String AD_TOKENS_InitializeFailed                        = "sys_ad_tokens_initialize-failed";

        public static String AD_TOKENS_TOKEN_ValueChanged                      = "sys_ad_tokens_token_value-changed";
        public static String AD_TOKENS_TOKEN_RenewCompleted                    = "sys_ad_tokens_token_renew-completed";
        public static String AD_TOKENS_TOKEN_RenewFailed                       = "sys_ad_tokens_token_renew-failed";

        public static String HTTP_FILE_DOWNLOAD_Complete                       = "sys_http_file_download_complete";
        public static String HTTP_FILE_DOWNLOAD_Error                          = "sys_http_file_download_error";
        public static String HTTP_FILE_DOWNLOAD_Cancelled                      = "sys_http_file_download_cancelled";
        public static String HTTP_FILE_DOWNLOAD_LoadedFromCache                = "sys_http_file_download_loaded-from-cache";
        public static String HTTP_IVORY_REMOTE_CONFIG_Downloaded               = "sys_http_remote_config_downloaded";

        public static String PLATFORM_DEVICE_OrientationWillChange             = "sys_platform_device_orientation-will-change";
        public static String PLATFORM_DEVICE_OrientationChanged                = "sys_platform_device_orientation-changed";

        public static String PLATFORM_APPLICATION_SessionStarted               = "sys_platform_application_session-started";
        public static String PLATFORM_APPLICATION_WillGainFocus                = "sys_platform_application_will-gain-focus";
        public static String PLATFORM_APPLICATION_GainedFocus                  = "sys_platform_application_gained-focus";
        public static String PLATFORM_APPLICATION_WillLoseFocus                = "sys_platform_application_will-lose-focus";
        public static String PLATFORM_APPLICATION_LostFocus                    = "sys_platform_application_lost-focus";
        public static String PLATFORM_APPLICATION_WillStop                     = "sys_platform_application_will-stop";
        public static String PLATFORM_APPLICATION_StartedFromLaunch            = "sys_platform_application_started-from-launch";
        public static String PLATFORM_APPLICATION_StartedFromBackground        = "sys_platform_application_started-from-background";

        public static String PLATFORM_WINDOW_WillShow                          = "sys_platform_window_will-show";
        public static String PLATFORM_WINDOW_Shown                             = "sys_platform_window_shown";
        public static String PLATFORM_WINDOW_WillHide                          = "sys_platform_window_will-hide";
        public static String PLATFORM_WINDOW_Hidden                            = "sys_platform_window_hidden";

        public static String PLATFORM_WEBVIEW_Opened                           = "sys_platform_webview_opened";
        public static String PLATFORM_WEBVIEW_Closed                           = "sys_platform_webview_closed";

        public static String PLATFORM_FILE_MoveDialogSuccessful                = "sys_platform_file_move-dialog-successful";
        public static String PLATFORM_FILE_MoveDialogFailed                    = "sys_platform_file_move-dialog-failed";
        public static String PLATFORM_FILE_MoveDialogCancelled                 = "sys_platform_file_move-dialog-cancelled";

        public static String PLATFORM_INPUT_DIALOG_Shown                       = "sys_platform_input_dialog_shown";
        public static String PLATFORM_INPUT_DIALOG_Hidden                      = "sys_platform_input_dialog_hidden";
        public static String PLATFORM_INPUT_DIALOG_PositiveAction              = "sys_platform_input_dialog_positive-action";
        public static String PLATFORM_INPUT_DIALOG_NegativeAction              = "sys_platform_input_dialog_negative-action";

        public static String PLATFORM_MESSAGE_DIALOG_Shown                     = "sys_platform_message_dialog_shown";
        public static String PLATFORM_MESSAGE_DIALOG_Hidden                    = "sys_platform_message_dialog_hidden";

        public static String PLATFORM_WINDOW_Created                           = "sys_platform_window_created";
        public static String PLATFORM_WINDOW_Destroyed                         = "sys_platform_window_destroyed";

        public static String PLATFORM_URL_Opened                               = "sys_platform_url_opened";
        public static String PLATFORM_URL_OpenFailed                           = "sys_platform_url_open-failed";
        public static String PLATFORM_TOS_PP_ConsentGiven                      = "sys_platform_tos_pp_consent-given";

        public static String PLATFORM_APP_TRACKING_AUTHORIZATION_Completed     = "sys_platform_app_tracking_authorization_completed";
    }

    /**
     * Analytics event names. CONSENTS_SdkConsentChanged holds the same string as
     * SystemEvents.CONSENTS_SdkConsentChanged, so the two tables share that value.
     */
    public static final class SystemAnalytics {
        public static String STORES_PURCHASE_Successful                        = "isa_stores_purchase_successful";

        public static String CONSENTS_UI_Shown                                 = "sys_consents_ui_shown";
        public static String CONSENTS_UI_Hidden                                = "sys_consents_ui_hidden";
        public static String CONSENTS_UI_AcceptAll                             = "sys_consents_ui_accept-all";
        public static String CONSENTS_UI_RejectAll                             = "sys_consents_ui_reject-all";

        public static String CONSENTS_DETAILED_UI_Shown                        = "sys_consents_detailed_ui_shown";
        public static String CONSENTS_DETAILED_UI_Hidden                       = "sys_consents_detailed_ui_hidden";
        public static String CONSENTS_DETAILED_UI_AcceptAll                    = "sys_consents_detailed_ui_accept-all";
        public static String CONSENTS_DETAILED_UI_RejectAll                    = "sys_consents_detailed_ui_reject-all";
        public static String CONSENTS_DETAILED_UI_ConfirmChoices               = "sys_consents_detailed_ui_confirm-choices";

        public static String CONSENTS_SdkConsentChanged                        = "sys_consents_sdk-consent-changed";
        public static String CONSENTS_VendorConsentChanged                     = "sys_consents_vendor-consent-changed";
    }

    /**
     * Metric name strings, static and assignable like the other tables.
     */
    public static final class SystemMetrics {
        public static String APPLICATION_LaunchCount                           = "sys_application_launch-count";

        public static String APPLICATION_ResumeCount                           = "sys_application_resume-count";

        public static String ADS_AD_ImpressionCount                            = "sys_ads_ad_impression-count";

        public static String ADS_INTERSTITIAL_ShownCount                       = "sys_ads_interstitial_shown-count";
        public static String ADS_INTERSTITIAL_ShownCTimestamp                  = "sys_ads_interstitial_shown-ctimestamp";

        public static String APPLICATION_FirstLaunchSTimestamp                 = "sys_application_first-launch-stimestamp";

        public static String SESSION_LaunchCTimestamp                          = "sys_session_launch-ctimestamp";
        public static String SESSION_PreviousLaunchCTimestamp                  = "sys_session_previous_launch-ctimestamp";
        public static String SESSION_ResumeCTimestamp                          = "sys_session_resume-ctimestamp";
        public static String SESSION_ResumeCount                               = "sys_session_resume-count";
    }

    /**
     * Message type names that contain spaces, unlike the underscore-and-hyphen keys of the other
     * tables.
     */
    public static final class SystemInAppMessages {
        public static String IN_APP_MESSAGE_MarketingModal                     = "Maple Media Modal Popup";
        public static String IN_APP_MESSAGE_MarketingPromo                     = "Maple Media Marketing Promo";
        public static String IN_APP_MESSAGE_AppTrackingPrePrompt               = "App Tracking Pre Prompt";
    }

    /**
     * Builds two maps per enum from each constant's name: checksum to constant, and constant to
     * checksum. Instance field initializers run before the constructor body in Java, so both maps
     * exist when the loop fills them, even though they are declared at the end.
     */
    private static final class CRC32EnumHelper<E extends Enum<E>> {
        /**
         * A fresh CRC32 per call keeps the method stateless. getValue returns the unsigned 32-bit
         * checksum in a long, so results lie between 0 and 4294967295.
         */
        public static long GetCRC32Value(byte[] bytes) {
            CRC32 crc32 = new CRC32();
            crc32.update(bytes);
            return crc32.getValue();
        }

        /**
         * Returns null for a checksum that no constant produces.
         */
        E GetEnum(long crc32Value) {
            return enumValues.get(crc32Value);
        }

        /**
         * Falls back to 0 when the constant has no entry, which only a null argument can cause,
         * since the constructor maps every constant.
         */
        long GetCRC32Value(E enumValue) {
            final Long value = crc32Values.get(enumValue);
            return value == null ? 0 : value;
        }

        CRC32EnumHelper(E[] enumValues) {
            for (E enumValue : enumValues) {
                // Auto-boxes the checksum so the same Long serves as a key in one map and as a
                // value in the other.
                Long crc32Value = GetCRC32Value(enumValue.name());
                this.enumValues.put(crc32Value, enumValue);
                this.crc32Values.put(enumValue, crc32Value);
            }
        }

        /**
         * Checksums the bytes that String.getBytes() gives for the name, which uses the platform
         * default charset.
         */
        private long GetCRC32Value(@NonNull String value) {
            return GetCRC32Value(value.getBytes());
        }

        private final Map<Long, E> enumValues = new HashMap<>();
        private final Map<E, Long> crc32Values = new HashMap<>();
    }

    public static class ConsentHelper {
        // ShowPrivacyPolicyWebView
        public static native boolean ShowPrivacyPolicyWebView();

        // ShowDSARWebView
        public static native boolean ShowDSARWebView();

        // ShowPrivacyCenter
        public static native boolean ShowPrivacyCenter();

        // GetPrivacyPolicyURL
        @NonNull
        public static native String GetPrivacyPolicyURL();

        // GetPrivacyCenterText
        @NonNull
        public static native String GetPrivacyCenterText();
    }

    /**
     * AnalyticsHelper maps these to the purchase_status property values free, subscriber and iap.
     */
    public enum PurchaseStatus {
        Free,
        Subscriber,
        IAP,
    }

    /**
     * Static analytics helpers. SetUserId, SetUserProperty and three LogEvent overloads go to this
     * class's private static natives, where SetUserId and SetUserProperty take a leading name
     * argument. The other two LogEvent overloads go through Ivory_Java.Instance.Analytics. The
     * Bundle overloads turn the Bundle into a JSON string first and fall back to the plain call
     * when that fails or gives nothing.
     */
    public static class AnalyticsHelper {
        // SetPurchaseStatus
        public static void SetPurchaseStatusUserProperty(PurchaseStatus purchaseStatus) {
            // Writes one of three fixed values under the property purchase_status; for example,
            // Subscriber becomes subscriber. A null status throws NullPointerException at the
            // switch.
            switch (purchaseStatus) {
                case Free: {
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "free");
                }
                break;
                case Subscriber: {
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "subscriber");
                }
                break;
                case IAP: {
                    Ivory_Java.Instance.Analytics.SetUserProperty("purchase_status", "iap");
                }
                break;
            }
        }

        // LogEvent
        private static native void LogEventNative(@NonNull String eventName, @NonNull String value);

        // SetUserId
        private static native void SetUserIdNative(@NonNull String name, @NonNull String userId);

        // SetUserProperty
        private static native void SetUserPropertyNative(@NonNull String name, @NonNull String propertyField, @NonNull String value);

        // LogEvent
        private static native void LogEventNative(@NonNull String eventName, @NonNull String value, @NonNull String bundleString);

        /**
         * Thin public wrapper around the private native, with no checks on either string.
         */
        public static void SetUserId(@NonNull String name, @NonNull String userId) {
            SetUserIdNative(name, userId);
        }

        /**
         * Thin public wrapper that forwards name, field and value to the private native in the
         * same order.
         */
        public static void SetUserProperty(@NonNull String name, @NonNull String propertyField, @NonNull String value) {
            SetUserPropertyNative(name, propertyField, value);
        }

        /**
         * Sends eventName and analyticsEvent with the Bundle as JSON. If the conversion throws
         * JSONException, or yields null or an empty string, the two-argument native form is used,
         * so the event is still logged without the payload. For example, an empty string from the
         * conversion matches TextUtils.isEmpty and takes that shorter path.
         */
        public static void LogEvent(@NonNull String eventName, @NonNull String analyticsEvent, @NonNull Bundle analyticsEventsBundle) {
            String bundleString = null;
            try {
                bundleString = JSONHelper.BundleToJsonString(analyticsEventsBundle);
            } catch (JSONException e) {
                // Resetting to null routes a failed conversion into the no-payload branch below.
                bundleString = null;
            }
            if(TextUtils.isEmpty(bundleString)) {
                LogEventNative(eventName, analyticsEvent);
            } else {
                LogEventNative(eventName, analyticsEvent, bundleString);
            }
        }

        /**
         * Skips Bundle handling and calls the two-argument private native directly.
         */
        public static void LogEvent(@NonNull String eventName, @NonNull String analyticsEvent) {
            LogEventNative(eventName, analyticsEvent);
        }

        /**
         * Unlike the other single-name path, this routes through the Analytics binding instead of
         * a private native of this class.
         */
        public static void LogEvent(@NonNull String eventName) {
            Ivory_Java.Instance.Analytics.LogEvent(eventName);
        }

        /**
         * Converts the Bundle the same way, but logs through the Analytics binding: the JSON
         * string becomes the parameter of LogEvent(event, parameter), and a failed or empty
         * conversion falls back to LogEvent(event).
         */
        public static void LogEvent(@NonNull String eventName, @NonNull Bundle analyticsEventsBundle) {
            String bundleString = null;
            try {
                bundleString = JSONHelper.BundleToJsonString(analyticsEventsBundle);
            } catch (JSONException e) {
                bundleString = null;
            }
            if(TextUtils.isEmpty(bundleString)) {
                Ivory_Java.Instance.Analytics.LogEvent(eventName);
            } else {
                Ivory_Java.Instance.Analytics.LogEvent(eventName, bundleString);
            }
        }
    }

    /**
     * Instance-level native call that takes configuration as a JSON string and returns the native
     * boolean. Java does no parsing or validation first.
     */
    public native boolean LoadConfig(@NonNull String configJSONString);
    /**
     * Secure variant with the same shape: a JSON string in, a boolean out.
     */
    public native boolean LoadSecureConfig(@NonNull String secureConfigJSONString);
}
