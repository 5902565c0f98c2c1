/*
 * Connects the Ivory_Java SDK core to Firebase Analytics, Crashlytics, Cloud Messaging and Remote
 * Config. Consent statuses from Ivory_Java.Consents decide the Firebase consent and collection
 * flags. Each *_Initialize method applies its flags once, then registers a consent-changed
 * listener that applies them again. The analytics methods share _firebaseAnalytics, which only
 * Analytics_Initialize assigns, so that call must come first. Remote Config and token results
 * arrive asynchronously and go back through the native callback methods declared near the end of
 * the class.
 */
package com.torverel.ivorysdk.firebase;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.JSONHelper;
import com.torverel.ivorysdk.core.PlatformHelper;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notifications_GetToken is the only public method; every other member, including the native
 * callbacks, is private.
 */
final public class FirebaseModuleBridgeHelper
{
    /**
     * Null until Analytics_Initialize runs; Analytics_UpdateCMPFlags, both LogEvent overloads,
     * LogTrackedEvent, SetUserProperty and SetUserId all dereference it.
     */
    private FirebaseAnalytics _firebaseAnalytics;

    /**
     * Read only by LogTrackedEvent, and it holds a single entry, so only the impression-tracked
     * system event gets a new name.
     */
    private static final Map<String,String> _IvoryToFirebaseEventMap = new HashMap<String, String>();
    /**
     * Applied only to events found in _IvoryToFirebaseEventMap, so keys on any other event keep
     * their names; for example "ad_value" becomes "value" on an impression event.
     */
    private static final Map<String,String> _IvoryToFirebaseParametersMap = new HashMap<String, String>();
    static {
        // Event mapping
        _IvoryToFirebaseEventMap.put(Ivory_Java.SystemEvents.ADS_AD_ImpressionTracked, "ad_impression");

        // Parameter Mapping
        _IvoryToFirebaseParametersMap.put("ad_mediator", "ad_platform");
        _IvoryToFirebaseParametersMap.put("adunit_id", "ad_unit_name");
        // Keys mapped to themselves keep their name, the same outcome LogTrackedEvent gives an
        // unmapped key.
        _IvoryToFirebaseParametersMap.put("ad_format", "ad_format");
        _IvoryToFirebaseParametersMap.put("ad_value", "value");
        _IvoryToFirebaseParametersMap.put("ad_currency", "currency");
        _IvoryToFirebaseParametersMap.put("ad_source", "ad_source");
    }

    /**
     * Draws a debug panel through the ivory.Debug ImGui wrappers, showing the default
     * FirebaseApp's project and application ids and buttons that exercise Crashlytics.
     */
    private void AnalyticsRenderDebug()
    {
        {
            final Ivory_Java ivory = Ivory_Java.Instance;

            {
                // FirebaseApp.getInstance() throws IllegalStateException when no default app has
                // been initialized, so this panel needs Firebase set up first.
                final String projectId = FirebaseApp.getInstance().getOptions().getProjectId();
                ivory.Debug.ImGuiText("projectId:" + projectId);
            }
            {
                final String appId = FirebaseApp.getInstance().getOptions().getApplicationId();
                ivory.Debug.ImGuiText("applicationId:" + appId);
            }

            if (ivory.Debug.ImGuiCollapsingHeader("Crashlytics"))
            {
                if (ivory.Debug.ImGuiButton("Test Crash"))
                {
                    // Nothing in this method catches this exception, so it leaves the render call
                    // and takes the process down for Crashlytics to record.
                    throw new RuntimeException("Test Crash");
                }

                if (ivory.Debug.ImGuiButton("Test Custom Keys"))
                {
                    // These keys attach to crash and non-fatal reports sent after this point, not
                    // to reports already sent.
                    final CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                            .putString( "string key", "string value")
                            .putString( "string key 2", "string  value 2")
                            .putBoolean("boolean key", true)
                            .putBoolean("boolean key 2", false)
                            .putFloat(  "float key", 1.01f)
                            .putFloat(  "float key 2", 2.02f)
                            .build();

                    FirebaseCrashlytics.getInstance().setCustomKeys(keysAndValues);
                }

                if (ivory.Debug.ImGuiButton("Test Custom Log Message"))
                {
                    // The log line is kept with the next report Crashlytics sends, rather than
                    // being sent on its own.
                    FirebaseCrashlytics.getInstance().log("Horton Custom Log Message");
                }


                if (ivory.Debug.ImGuiButton("Report non-fatal exception"))
                {
                    // Recorded as a non-fatal report, so the app keeps running.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("non-fatal exception"));
                }
            }
        }
    }

    // Analytics
    ///////////////////////////////////////////////////////////////////////////
    private void Analytics_Disable()
    {
    }

    /**
     * Even when Consents is not ready it only warns and carries on, so the first flags come from
     * whatever statuses Consents returns at that moment. It always returns true.
     */
    private boolean Analytics_Initialize()
    {

        _firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

        final Ivory_Java ivory = Ivory_Java.Instance;

        if (!ivory.Consents.IsReady())
        {
            ivory.Debug.AddWarning("Firebase Analytics_Initialize is called but Consents modules is not initialized.", false);
        }

        // Must follow the assignment above, because Analytics_UpdateCMPFlags dereferences
        // _firebaseAnalytics.
        Analytics_UpdateCMPFlags();

        // Subscribe to consent changes
        ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged,
                (String eventName, String eventData) ->
                {
                    // Each consent-changed event recomputes every flag from the current statuses;
                    // calling Analytics_Initialize twice registers a second listener.
                    Analytics_UpdateCMPFlags();
                    return false;
                });

        return true;
    }

    /**
     * Acts only when consentGiven is true and the Performance status is anything but
     * ConsentNotGiven. It then grants ANALYTICS_STORAGE, the only type it puts in the map, and
     * enables analytics and crash collection. It uses its own getInstance call, so it does not
     * need _firebaseAnalytics. It always returns true.
     */
    private boolean Analytics_LoadConfig(boolean consentGiven)
    {
        if (consentGiven && Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) != Ivory_Java.ConsentStatus.ConsentNotGiven)
        {
            final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(PlatformHelper.Instance.GetApplication());

            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

            consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);

            firebaseAnalytics.setConsent(consentSettings);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        }
        return true;
    }

    /**
     * Performance drives analytics storage and both collection switches; Targeting drives the
     * three ad consent types and the personalized-ads property. Only ConsentGiven grants; any
     * other status, including one not yet known, denies.
     */
    private void Analytics_UpdateCMPFlags()
    {
        // STEP 1: Prepare the ConsentSettings map
        ////////////////////////////////////////////////////////////////////
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);

        // STEP 2: Go through possible Firebase consent categories and update consent flags
        ////////////////////////////////////////////////////////////////////

        // AnalyticsStorage
        consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven
                        ? FirebaseAnalytics.ConsentStatus.GRANTED
                        : FirebaseAnalytics.ConsentStatus.DENIED);

        // Ad Storage
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven
                        ? FirebaseAnalytics.ConsentStatus.GRANTED
                        : FirebaseAnalytics.ConsentStatus.DENIED);

        // Ad User Data
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven
                        ? FirebaseAnalytics.ConsentStatus.GRANTED
                        : FirebaseAnalytics.ConsentStatus.DENIED);

        // Ad Personalization
        consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION,
                Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven
                        ? FirebaseAnalytics.ConsentStatus.GRANTED
                        : FirebaseAnalytics.ConsentStatus.DENIED);

        // STEP 3: Pass them to Firebase
        ////////////////////////////////////////////////////////////////////
        _firebaseAnalytics.setConsent(consentSettings);

        // STEP 4: Update user property for personalized ads
        ////////////////////////////////////////////////////////////////////
        _firebaseAnalytics.setUserProperty("allow_personalized_ads", Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Targeting) == Ivory_Java.ConsentStatus.ConsentGiven ? "true" : "false");

        // STEP 5: Disable analytics and crash collection if performance consent is not given
        ////////////////////////////////////////////////////////////////////
            _firebaseAnalytics.setAnalyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);
        // Uses the same Performance check as analytics collection, so the two switch together; for
        // example, Performance ConsentNotGiven leaves analytics storage denied and both
        // collections off.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Performance) == Ivory_Java.ConsentStatus.ConsentGiven);

        // STEP 6: Get and pass back Firebase App InstanceId
        _firebaseAnalytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>()
        {
            // Runs asynchronously after this method has returned; each flag update starts a new
            // instance-id lookup.
            @Override
            public void onComplete(@NonNull Task<String> task)
            {
                if(task.isSuccessful())
                {
                    String instanceId = task.getResult();

                    // A successful task can still yield null; storing the text "null" instead
                    // keeps the consent id value non-null.
                    if (instanceId == null)
                    {
                        instanceId = "null";
                    }
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", instanceId);
                }
                else
                {
                    // On failure the id is stored as "error", so every completed lookup leaves
                    // some value under this key.
                    Ivory_Java.Instance.Consents.SetConsentId("firebase_app_instance_id", "error");
                }
            }
        });
    }

    // Notifications
    ///////////////////////////////////////////////////////////////////////////
    private void Notifications_Disable()
    {
    }

    /**
     * Same pattern as Analytics_Initialize, but it uses the Functional category and never touches
     * _firebaseAnalytics, so it does not depend on analytics being initialized. It always returns
     * true.
     */
    private boolean Notifications_Initialize()
    {
        final Ivory_Java ivory = Ivory_Java.Instance;

        if (!ivory.Consents.IsReady())
        {
            ivory.Debug.AddWarning("Firebase Notifications_Initialize is called but Consents modules is not initialized.", false);
        }

        Notifications_UpdateCMPFlags();

        // Subscribe to consent changes
        ivory.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged,
                (String eventName, String eventData) ->
                {
                    Notifications_UpdateCMPFlags();
                    return false;
                });

        return true;
    }

    private void Notifications_SetTag(@NonNull String tag)
    {
        // The returned task is not observed, so a failed topic subscription goes unreported here.
        FirebaseMessaging.getInstance().subscribeToTopic(tag);
    }

    private void Notifications_UpdateCMPFlags()
    {
        // Auto-init is on only when Functional is ConsentGiven; any other status turns it off.
        FirebaseMessaging.getInstance().setAutoInitEnabled(Ivory_Java.Instance.Consents.GetUserConsentStatus(Ivory_Java.ConsentCategory.Functional) == Ivory_Java.ConsentStatus.ConsentGiven);
    }

    // Profilers
    ///////////////////////////////////////////////////////////////////////////
    private void Profilers_Disable()
    {
    }

    /**
     * Registers a listener like the other modules, but its handler calls an empty method, so
     * consent changes have no effect here. It always returns true.
     */
    private boolean Profilers_Initialize()
    {
        Profilers_UpdateCMPFlags();

        Ivory_Java.Instance.Events.SystemAddRemovableListener(Ivory_Java.SystemEvents.CONSENTS_SdkConsentChanged,
                (String eventName, String eventData) ->
                {
                    Profilers_UpdateCMPFlags();
                    return false;
                });

        return true;
    }

    private void Profilers_UpdateCMPFlags()
    {
        // Nothing to do here
    }

    /**
     * Logs the event with no parameters and, unlike the overload below, passes the name through
     * without truncating it.
     */
    private void LogEvent(@NonNull String eventName)
    {
        _firebaseAnalytics.logEvent(eventName, null);
    }

    /**
     * Names longer than 40 characters are cut to their first 40, for example a 45-character name
     * loses its last 5. If the JSON cannot be parsed, the stack trace is printed and the event is
     * dropped.
     */
    private void LogEvent(@NonNull String eventName, @NonNull String bundleAsJson)
    {
        try
        {
            if(eventName.length() > 40)
            {
                _firebaseAnalytics.logEvent(eventName.substring(0, 40), JSONHelper.JsonStringToBundle(bundleAsJson, true));
            }
            else
            {
                _firebaseAnalytics.logEvent(eventName, JSONHelper.JsonStringToBundle(bundleAsJson, true));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Renames mapped events and their parameter keys, then replaces hyphens; this path does no
     * 40-character truncation. Example: ADS_AD_ImpressionTracked with
     * {"ad_value":0.5,"ad_currency":"USD","placement":"x"} is logged as "ad_impression" with
     * value, currency and placement.
     */
    private void LogTrackedEvent(@NonNull String eventName, @NonNull String bundleAsJson)
    {
        Bundle eventParams;
        try
        {
            // If this IvoryEvent has a mapper then use it otherwise simply log it as normal
            if (_IvoryToFirebaseEventMap.containsKey(eventName))
            {
                // The parameter remapping below happens only inside this branch, after the name
                // has been swapped.
                eventName             = _IvoryToFirebaseEventMap.get(eventName);


                {
                    // Remap Ivory parameter keys to Firebase ones
                    final JSONObject originalJson = JSONHelper.JsonStringToJson(bundleAsJson, true);
                    // The event is rebuilt into a new object rather than renaming keys in place,
                    // so the original key set can be iterated while it is filled.
                    final JSONObject remappedJson = new JSONObject();
                    final Iterator<String> keys   = originalJson.keys();
                    while(keys.hasNext())
                    {
                        final String param = keys.next();
                        if (_IvoryToFirebaseParametersMap.containsKey(param))
                        {
                            remappedJson.put(_IvoryToFirebaseParametersMap.get(param), originalJson.get(param));

                        }
                        else
                        {
                            // Unmapped keys are copied with their values unchanged.
                            remappedJson.put(param, originalJson.get(param));
                        }
                    }
                    eventParams = JSONHelper.JsonToBundle(remappedJson, true);
                }
            }
            else
            {
                eventParams = JSONHelper.JsonStringToBundle(bundleAsJson, true);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // Returning here means a malformed payload drops the event entirely instead of logging
            // it without parameters.
            return;
        }

        // Done after mapping, so it covers both branches; for example "level-up" is logged as
        // "level_up".
        eventName = eventName.replace('-', '_');
        _firebaseAnalytics.logEvent(eventName, eventParams);
    }

    private void SetUserProperty(@NonNull String key, @NonNull String value)
    {
        _firebaseAnalytics.setUserProperty(key, value);
    }

    /**
     * Besides setting the analytics user id, it records the same id with Consents under
     * "firebase_user_id".
     */
    private void SetUserId(@NonNull String userId)
    {
        _firebaseAnalytics.setUserId(userId);
        Ivory_Java.Instance.Consents.SetConsentId("firebase_user_id", userId);
    }

    // Remote configs
    ///////////////////////////////////////////////////////////////////////////
    private void RemoteConfigs_Disable()
    {
    }

    /**
     * Both Remote Config calls here are asynchronous and not awaited, and the method always
     * returns true. The debug flag is read only at this point, so changing it later affects the
     * next initialization.
     */
    private boolean RemoteConfigs_Initialize(String startupXmlDefaultValuesResourceName)
    {
        final Context                 context             = PlatformHelper.Instance.GetApplication();
        final FirebaseRemoteConfig    firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        if (Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false))
        {
            // A minimum fetch interval of 0 makes every fetch() skip the cache.
            final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0).build();

            firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        }

        {
            // getIdentifier returns 0 when no xml resource has this name.
            int xmlDefaultsFileId = context.getResources().getIdentifier(startupXmlDefaultValuesResourceName, "xml", context.getPackageName());

            // A missing resource therefore skips the defaults without any warning.
            if (xmlDefaultsFileId > 0)
            {
                firebaseRemoteConfig.setDefaultsAsync(xmlDefaultsFileId);
            }
        }

        return true;
    }

    private void RemoteConfigs_RenderDebug()
    {
        {
            final Ivory_Java ivory = Ivory_Java.Instance;

            if (ivory.Debug.ImGuiButton("Force fetch and activate"))
            {
                // fetch(0) ignores the configured interval; on success, ApplyCachedRemoteConfig
                // activates the values and reports through the native callbacks, while a failed
                // fetch reports nothing.
                FirebaseRemoteConfig.getInstance().fetch(0 /*Force it to skip cache*/).addOnCompleteListener((Task<Void>  task) ->
                                                                                                                     {
                                                                                                                         if (task.isSuccessful())
                                                                                                                         {
                                                                                                                             ApplyCachedRemoteConfig();
                                                                                                                         }
                                                                                                                     });
            }

            if (ivory.Debug.ImGuiCollapsingHeader("Key-Value Pairs"))
            {
                // getAll merges activated and default values, so keys that only have a default
                // from the xml resource also appear in this list.
                final Set<Map.Entry<String,FirebaseRemoteConfigValue>> allConfigValuesEntries = FirebaseRemoteConfig.getInstance().getAll().entrySet();

                for (Map.Entry<String, FirebaseRemoteConfigValue> kv : allConfigValuesEntries)
                {
                    Ivory_Java.Instance.Debug.ImGuiText("Key:" + kv.getKey());
                    Ivory_Java.Instance.Debug.ImGuiText("Value:" + kv.getValue().asString());
                }
            }

            final boolean skipCache = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("firebase_rc_debug_disable_cache", false);
            final boolean skipCache_New = ivory.Debug.ImGuiCheckbox("Do not cache", skipCache);
            if (skipCache_New != skipCache)
            {
                // A checkbox change can only flip the value, so !skipCache equals skipCache_New;
                // the new setting is read by the next RemoteConfigs_Initialize.
                Ivory_Java.Instance.UserProfile.SetDebugFlagActive("firebase_rc_debug_disable_cache", !skipCache);
            }
        }
    }

    /**
     * Fetches using the configured minimum interval but does not activate, so the downloaded
     * values stay inactive until ApplyCachedRemoteConfig runs.
     */
    private void DownloadAndCacheRemoteConfig()
    {
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(task ->
                                                                         {
                                                                             if (task.isSuccessful()) OnRemoteConfigDownloaded();
                                                                             else OnRemoteConfigDownloadFailed();
                                                                         });
    }


    private void ApplyCachedRemoteConfig()
    {
        // The activate result is true only when this call activated newly fetched values; that
        // boolean is passed on as INOUT_needUpdate.
        FirebaseRemoteConfig.getInstance().activate().addOnCompleteListener(task ->
                                                                            {
                                                                                if (task.isSuccessful()) OnRemoteConfigApplied( task.getResult() );
                                                                                else OnRemoteConfigApplyFailed();
                                                                            });
    }

    /**
     * On success the download callback fires before the apply callback; on failure both failure
     * callbacks fire, in the same order.
     */
    private void DownloadAndApplyRemoteConfig()
    {
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task ->
                                                                                    {
                                                                                        if (task.isSuccessful())
                                                                                        {
                                                                                            OnRemoteConfigDownloaded();
                                                                                            OnRemoteConfigApplied(task.getResult());
                                                                                        }
                                                                                        else
                                                                                        {
                                                                                            OnRemoteConfigDownloadFailed();
                                                                                            OnRemoteConfigApplyFailed();
                                                                                        }
                                                                                    });
    }

    /**
     * The caller's default is used both when the key has no value from any source and when the
     * stored text cannot be read as a boolean.
     */
    private boolean GetBooleanValue(@NonNull String key, boolean defaultValue)
    {
        final FirebaseRemoteConfigValue cachedValue = FirebaseRemoteConfig.getInstance().getValue(key);
        //getSource() is VALUE_SOURCE_STATIC: return the local default
        if (cachedValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        try
        {
            // asBoolean throws IllegalArgumentException for text it does not recognize as a
            // boolean, such as "maybe", which ends in defaultValue below.
            return cachedValue.asBoolean();
        }
        catch (IllegalArgumentException e)
        {
            return defaultValue;
        }
    }

    /**
     * Same fallback rules as GetBooleanValue, applied to a long value.
     */
    private long GetLongValue(@NonNull String key, long defaultValue)
    {
        final FirebaseRemoteConfigValue cachedValue = FirebaseRemoteConfig.getInstance().getValue(key);
        //getSource() is VALUE_SOURCE_STATIC: return the local default
        if (cachedValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        try
        {
            // Text such as "12.5" or "abc" cannot be read as a long, so it throws and defaultValue
            // is returned.
            return cachedValue.asLong();
        }
        catch (IllegalArgumentException e)
        {
            return defaultValue;
        }
    }

    /**
     * Same fallback rules as GetBooleanValue, applied to a double value.
     */
    private double GetDoubleValue(@NonNull String key, double defaultValue)
    {
        final FirebaseRemoteConfigValue cachedValue = FirebaseRemoteConfig.getInstance().getValue(key);
        //getSource() is VALUE_SOURCE_STATIC: return the local default
        if (cachedValue.getSource() == FirebaseRemoteConfig.VALUE_SOURCE_STATIC)
        {
            return defaultValue;
        }
        try
        {
            return cachedValue.asDouble();
        }
        catch (IllegalArgumentException e)
        {
            return defaultValue;
        }
    }

    @NonNull
    private String GetStringValue(@NonNull String key)
    {
        // Unlike the typed getters, it does no source check and takes no caller default, so a
        // missing key yields whatever the library returns for it.
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    // Performance
    ///////////////////////////////////////////////////////////////////////////
    private void StartTrace(@NonNull String traceName)
    {
        // Every trace method only logs this warning and ignores its arguments.
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    private void StopTrace(@NonNull String traceName)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    private void IncrementTraceMetric(@NonNull String traceName, @NonNull String counterName, long counterValue)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    @Nullable
    private String GetTraceAttribute(@NonNull String traceName, @NonNull String attribute)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
        // Always null, so callers must handle a missing attribute.
        return null;
    }

    private void SetTraceAttribute(@NonNull String traceName, @NonNull String attribute, @NonNull String value)
    {
        PlatformHelper.Instance.LogWarningNative("Firebase performance has been removed in 4.10.3");
    }

    // CALL BACKS
    ///////////////////////////////////////////////////////////////////////////
    private native void OnRemoteConfigDownloaded();
    private native void OnRemoteConfigDownloadFailed();
    /**
     * Receives the boolean from activate() or fetchAndActivate(): true when new values were
     * activated by that call.
     */
    private native void OnRemoteConfigApplied(boolean INOUT_needUpdate);
    private native void OnRemoteConfigApplyFailed();
    /**
     * Both settings callbacks receive the JSON text that Notifications_GetToken builds.
     */
    private native void OnSettingsChanged(@NonNull String result);
    private native void OnSettingsChangedFailed(@NonNull String result);

    /**
     * Requests the messaging token asynchronously and reports a JSON object named "Firebase": an
     * "errors" array on failure, or the token plus a changed flag on success. Example: stored
     * token "A" and new token "B" gives fcm_token_changed true and stores "B"; the next call
     * returning "B" gives false.
     */
    public void Notifications_GetToken()
    {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
        {
            @Override
            public void onComplete(@NonNull Task<String> task)
            {
                try
                {
                    JSONObject results = new JSONObject();
                    results.put("name", "Firebase");
                    if (!task.isSuccessful())
                    {
                        JSONArray errors = new JSONArray();

                        if (task.getException() != null)
                        {
                            // The exception message is added after a fixed prefix and a newline,
                            // so there is one error entry either way.
                            errors.put("Getting FCM registration token failed\n" + task.getException().getMessage());
                        }
                        else
                        {
                            errors.put("Getting FCM registration token failed with null exception.");
                        }

                        results.put("errors", errors);

                        OnSettingsChangedFailed(results.toString());
                    }
                    else
                    {
                        // Get token
                        String token = task.getResult();

                        results.put("fcm_token", token);
                        // Must be computed before SetNotificationsToken below; run afterwards, the
                        // comparison would always report false.
                        results.put("fcm_token_changed", !token.equals(Ivory_Java.Instance.UserProfile.GetNotificationsToken()));
                        Ivory_Java.Instance.UserProfile.SetNotificationsToken(token);

                        OnSettingsChanged(results.toString());
                    }
                }
                catch(JSONException e)
                {
                    // A JSON failure prints the stack trace and calls neither settings callback.
                    e.printStackTrace();
                }
            }
        });
    }
}
