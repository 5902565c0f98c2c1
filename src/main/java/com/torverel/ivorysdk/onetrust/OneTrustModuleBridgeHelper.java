/*
 * Bridges a headless consent SDK (OTPublishersHeadlessSDK) to the Ivory_Java core and to the
 * native methods declared at the bottom of the class. LoadConfig must run first, because
 * Initialize reads the storage location, domain identifiers, language, auth key and offline paths
 * that it stores. Initialize creates the SDK, sets its log level and start parameters, and can
 * load bundled offline data on a worker thread; InitializeOneTrust then registers this object as
 * the event listener, starts the SDK and reports the outcome through native calls. The query, show
 * and debug methods use the _sdk that Initialize sets, and the listener callbacks turn SDK UI
 * events into analytics events and native notifications.
 */
package com.torverel.ivorysdk.onetrust;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTCreationException;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentCategory;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentStatus;
import com.torverel.ivorysdk.core.Ivory_Java.ConsentUIType;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.lansano.otpublishers.headless.Public.DataModel.OTProfileSyncParams;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.Keys.OTIABTCFKeys;
import com.lansano.otpublishers.headless.Public.OTCallback;
import com.lansano.otpublishers.headless.Public.OTEventListener;
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @noinspection unused, RedundantSuppression
 */
public final class OneTrustModuleBridgeHelper extends OTEventListener
{
    /**
     * Completion callback for SetOfflineData. On every path SetOfflineData invokes it once, on the
     * UI thread; false means a read or parse step failed.
     */
    private interface OfflineDataListener
    {
        void onCompleted(boolean success);
    }

    /**
     * Maps each Ivory consent category to the group id passed to getConsentStatusForGroupId. A
     * category missing from this map makes GetUserConsentStatus return ValueUnavailable.
     */
    private static final Map<ConsentCategory, String> _IvoryToOneTrustConsentCategoryMap = new HashMap<>();
    static
    {
        _IvoryToOneTrustConsentCategoryMap.put(ConsentCategory.StrictlyNecessary,"C0001");
        _IvoryToOneTrustConsentCategoryMap.put(ConsentCategory.Performance,"C0002");
        _IvoryToOneTrustConsentCategoryMap.put(ConsentCategory.Functional,"C0003");
        _IvoryToOneTrustConsentCategoryMap.put(ConsentCategory.Targeting,"C0004");
        _IvoryToOneTrustConsentCategoryMap.put(ConsentCategory.SocialMedia,"C0005");
    }

    /**
     * Keyed by the "name" field under "ruleDetails" in the SDK domain info. InitializeOneTrust
     * stores a consent UI type only when the name is one of these four keys.
     */
    private static final Map<String, ConsentUIType> _IvoryToOneTrustConsentUITypeMap = new HashMap<>();
    static
    {
        _IvoryToOneTrustConsentUITypeMap.put("Global", ConsentUIType.Global);
        _IvoryToOneTrustConsentUITypeMap.put("GDPR", ConsentUIType.GDPR);
        _IvoryToOneTrustConsentUITypeMap.put("CPRA", ConsentUIType.CPRA);
        _IvoryToOneTrustConsentUITypeMap.put("ValueUnavailable", ConsentUIType.ValueUnavailable);
    }

    /**
     * Null until Initialize runs. GetUserConsentStatus and RenderDebug check for null, but the
     * show methods, GetConsentJSForWebView and TryShowConsentUI use it directly, so they need
     * Initialize first.
     */
    private OTPublishersHeadlessSDK _sdk = null;
    /**
     * Stays null unless Initialize builds debug geo parameters or profile sync parameters;
     * startSDK receives whatever value it holds.
     */
    private OTSdkParams _sdkParams = null;

    private String _storageLocation;
    private String _prodDomainIdentifier;
    private String _devDomainIdentifier;
    private String _languageCode;

    private String _syncProfileAuthPublicKey;

    /**
     * Set from config by LoadConfig. An empty domain data path makes Initialize skip offline data
     * and start the SDK directly.
     */
    private String _offlineDomainDataPath;
    private String _offlineIABVendorsPath;
    private String _offlineGoogleVendorsPath;

    /**
     * Entries need "name", "country_code" and "region_code", which RenderDebug reads to show the
     * geo simulation buttons.
     */
    private JSONArray _debugLocations = null;

    /**
     * Holds the SDK success payload, or the failure message followed by "\nresponseCode:" and the
     * code. RenderDebug shows it and can copy it.
     */
    private String _initResponse = "";

    /**
     * Cached in memory after a successful start and also persisted under "last_consent_ui_type",
     * so GetConsentUIType can answer before the SDK has started in this run.
     */
    private ConsentUIType _consentUIType = ConsentUIType.ValueUnavailable;

    private void Disable()
    {
    }

    private String GetConsentJSForWebView()
    {
        return _sdk.getOTConsentJSForWebView();
    }

    /**
     * Returns an ordinal of ConsentUIType. The in-memory value wins once a start has resolved a
     * type. Otherwise the last persisted ordinal is returned, and if nothing was ever saved it
     * defaults to the ValueUnavailable ordinal.
     */
    private int GetConsentUIType()
    {
        if (_consentUIType != ConsentUIType.ValueUnavailable)
        {
            return _consentUIType.ordinal();
        }

        return PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", ConsentUIType.ValueUnavailable.ordinal());
    }

    /**
     * consentCategoryIndex is used directly as an index into ConsentCategory.values(). Example:
     * Performance maps to "C0002"; an SDK code of 1 returns the ConsentGiven ordinal, 0 returns
     * ConsentNotGiven, and any other code, such as -1, returns NotSet.
     */
    private int GetUserConsentStatus(int consentCategoryIndex)
    {
        ConsentCategory consentCategory = ConsentCategory.values()[consentCategoryIndex];
        if (_sdk != null && _IvoryToOneTrustConsentCategoryMap.containsKey(consentCategory))
        {
            int consentStatusCode = _sdk.getConsentStatusForGroupId(_IvoryToOneTrustConsentCategoryMap.get(consentCategory));
            switch (consentStatusCode) {
                case 0:
                    return ConsentStatus.ConsentNotGiven.ordinal();

                case 1:
                    return ConsentStatus.ConsentGiven.ordinal();

                default:
                    return ConsentStatus.NotSet.ordinal();
            }
        }

        // Reached when the SDK has not been created yet, or when the category has no group id in
        // the map.
        return ConsentStatus.ValueUnavailable.ordinal();
    }

    private boolean Initialize()
    {
        PlatformHelper platformHelper = PlatformHelper.Instance;

        _sdk = new OTPublishersHeadlessSDK(platformHelper.GetApplication());

        // The switch has no default, so any log level other than these four makes no
        // enableOTSDKLog call.
        switch (platformHelper.GetLogLevel())
        {
            case None:
                // -1 is passed for None, in place of an android.util.Log priority.
                OTPublishersHeadlessSDK.enableOTSDKLog(-1);
                break;

            case All:
                // Verbose includes debug.
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.VERBOSE);
                break;

            case Warning:
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.WARN);
                break;

            case Error:
                OTPublishersHeadlessSDK.enableOTSDKLog(Log.ERROR);
                break;
        }

        String userId = Ivory_Java.Instance.UserProfile.GetUserId();

        // If requested through the debug ui, emulate geo with the provided country code and region code.
        String debugCountryCode = platformHelper.GetPersistentData("debug_ot_country_code", "");
        if (!debugCountryCode.isEmpty())
        {
            String debugRegionCode = platformHelper.GetPersistentData("debug_ot_region_code", "");

            // The debug geo branch builds parameters with only the country and region codes, so
            // profile sync is skipped even when an auth key is configured. An empty region code is
            // passed unchanged.
            _sdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                    .setOTCountryCode(debugCountryCode)
                    .setOTRegionCode(debugRegionCode)
                    .build();
        }
        // Otherwise, sync the consent profile of the user when an auth public key is configured.
        else
        {
            // Sync needs a non-empty user id, a configured key and a token. If any is missing, or
            // generateToken returns null, _sdkParams keeps its earlier value, which is null on a
            // first run.
            if (!userId.isEmpty() && _syncProfileAuthPublicKey != null)
            {
                String authToken = generateToken(userId, _syncProfileAuthPublicKey);
                if (authToken != null)
                {
                    OTProfileSyncParams profileSyncParams = OTProfileSyncParams.OTProfileSyncParamsBuilder.newInstance()
                            .setSyncProfile("true")
                            .setSyncProfileAuth(authToken)
                            .setIdentifier(userId).build();

                    _sdkParams = OTSdkParams.SdkParamsBuilder.newInstance()
                            .setProfileSyncParams(profileSyncParams)
                            .build();
                }
            }
        }

        // With offline data, InitializeOneTrust runs from the listener on the UI thread after the
        // data is handed to the SDK. A failure only logs a warning, so the SDK still starts, but
        // without offline data.
        if (TextUtils.isEmpty(_offlineDomainDataPath))
        {
            InitializeOneTrust();
        }
        else
        {
            SetOfflineData(platformHelper.GetApplication(), success ->
            {
                if (!success)
                {
                    Ivory_Java.Instance.Debug.AddWarning("OneTrust : Error setting offline data", false);
                }

                InitializeOneTrust();
            });
        }

        // Returns true on every path. The real result of the start arrives later through
        // OnInitializedNative or OnInitializeFailedNative.
        return true;
    }

    /**
     * Registers this object as the event listener before startSDK, so UI events that follow the
     * start reach the callbacks below.
     */
    private void InitializeOneTrust()
    {
        _sdk.addEventListener(this);

        // When the user profile debug flag "user_consent_dev_environment" is set, the dev domain
        // identifier is used; otherwise the prod one.
        String domainIdentifier = Ivory_Java.Instance.UserProfile.IsDebugFlagActive("user_consent_dev_environment", false)
                ? _devDomainIdentifier : _prodDomainIdentifier;

        _sdk.startSDK(_storageLocation, domainIdentifier, _languageCode, _sdkParams, new OTCallback() {
            @Override
            public void onSuccess(@NonNull OTResponse otSuccessResponse) {
                _initResponse = otSuccessResponse.getResponseData();

                // Starts as "ValueUnavailable", which is itself a key of the UI type map. If
                // reading ruleDetails throws, the persisted type is reset to ValueUnavailable
                // instead of being left unchanged.
                String uiType = "ValueUnavailable";
                try {
                    uiType = _sdk.getDomainInfo().getJSONObject("ruleDetails").getString("name");

                    // The native country and region setters run only after uiType is read. If
                    // "countryCode" is missing, uiType is kept, but the region code is never sent.
                    SetUserProfileCountryCode(_sdk.getDomainInfo().getString("countryCode"));

                    if (_sdk.getDomainInfo().has("regionCode"))
                    {
                        SetUserProfileRegionCode(_sdk.getDomainInfo().getString("regionCode"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A rule name that is not a key of the map leaves both the cached and the
                // persisted UI type unchanged.
                if (_IvoryToOneTrustConsentUITypeMap.containsKey(uiType)) {
                    _consentUIType = _IvoryToOneTrustConsentUITypeMap.get(uiType);
                    PlatformHelper.Instance.SetPersistentData("last_consent_ui_type", _consentUIType.ordinal());
                }

                PlatformHelper platformHelper = PlatformHelper.Instance;
                // The persisted flag is set only when a transfer happens. A user with no legacy
                // consent goes through this check again on every successful start.
                if (!platformHelper.GetPersistentData("ivory_ot_check_consent_transfer", false) &&
                        platformHelper.Legacy_IsGDPRConsentSet() &&
                        platformHelper.Legacy_HasGDPRConsent())
                {
                    // Transfer a previously given legacy GDPR consent to OneTrust once, then finish on the main thread.
                    _sdk.saveConsent("Banner - Allow All");
                    _sdk.saveConsent("Preference Center - Allow All");

                    // A zero delay queues the work on the main looper, so it runs after the
                    // current main-thread task. The flag is stored before OnInitializedNative, so
                    // the transfer is not repeated.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        PlatformHelper.Instance.SetPersistentData("ivory_ot_check_consent_transfer", true);
                        OnInitializedNative();
                    }, 0);
                }
                else
                {
                    OnInitializedNative();
                }
            }

            @Override
            public void onFailure(@NonNull OTResponse otErrorResponse) {
                // Example: a message "Timeout" with code 500 gives "Timeout\nresponseCode:500".
                // This string is both logged and passed to native code.
                _initResponse = otErrorResponse.getResponseMessage() + "\nresponseCode:" + otErrorResponse.getResponseCode();
                Ivory_Java.Instance.Debug.AddError("OneTrust Error:\n" + _initResponse, false);

                OnInitializeFailedNative(_initResponse);
            }
        });
    }

    /**
     * Returns false when any required key is missing or of the wrong type. Fields assigned before
     * that key keep their new values. The six string keys and "debug_locations" are required; the
     * auth key and language code are optional.
     */
    private boolean LoadConfig(@NonNull String jsonAsString)
    {
        try
        {
            JSONObject object = new JSONObject(jsonAsString);

            _storageLocation = object.getString("storage_location");
            _prodDomainIdentifier = object.getString("prod_domain_identifier");
            _devDomainIdentifier = object.getString("dev_domain_identifier");

            _offlineDomainDataPath = object.getString("offline_domain_data_path");
            _offlineIABVendorsPath = object.getString("offline_iab_vendors_path");
            _offlineGoogleVendorsPath = object.getString("offline_google_vendors_path");

            if (object.has("sync_profile_auth_public_key"))
            {
                _syncProfileAuthPublicKey = object.getString("sync_profile_auth_public_key");
            }

            // Without "language_code", the device language is used, read once at config load.
            if (object.has("language_code"))
            {
                _languageCode = object.getString("language_code");
            }
            else
            {
                _languageCode = PlatformHelper.Instance.GetDeviceLanguageCode();
            }

            _debugLocations = object.getJSONArray("debug_locations");

            return true;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Sizes the buffer from available(), reads once and decodes with the platform default charset.
     * On IOException it logs and returns null, which SetOfflineData treats as a failure, just like
     * an empty file.
     */
    @Nullable
    private String ReadAssetFile(@NonNull Context context, @NonNull String assetPath)
    {
        InputStream is = null;
        try
        {
            is = context.getAssets().open(assetPath);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer);
        }
        catch (IOException e)
        {
            PlatformHelper.Instance.LogErrorNative("Error reading file: " + assetPath + ", " + e.getMessage());
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException ignored)
                {
                }
            }
        }

        return null;
    }

    /**
     * Builds the debug panel through Ivory_Java Debug calls. The geo section writes values that
     * Initialize reads only at its next run, hence the restart warnings.
     */
    private void RenderDebug()
    {
        Ivory_Java ivory = Ivory_Java.Instance;

        // Reads the persisted ordinal directly, so this shows the type from the last successful
        // start even before the SDK has started in this run.
        ivory.Debug.ImGuiText("last_consent_ui_type:" + ConsentUIType.values()[PlatformHelper.Instance.GetPersistentData("last_consent_ui_type", ConsentUIType.ValueUnavailable.ordinal())].toString());

        if (ivory.Debug.ImGuiCollapsingHeader("Geo Simulation"))
        {
            String debugCountryCode = PlatformHelper.Instance.GetPersistentData("debug_ot_country_code", "");
            String debugRegionCode = PlatformHelper.Instance.GetPersistentData("debug_ot_region_code", "");
            ivory.Debug.ImGuiText("Country Code:" + debugCountryCode);
            ivory.Debug.ImGuiText("Region Code:" + debugRegionCode);

            // A malformed entry only prints its exception text in place of its button; the other
            // entries still render.
            for (int i = 0; i < _debugLocations.length(); i++)
            {
                try
                {
                    JSONObject debugLocation = _debugLocations.getJSONObject(i);
                    if (ivory.Debug.ImGuiButton(debugLocation.getString("name")))
                    {
                        PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", debugLocation.getString("country_code"));
                        PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", debugLocation.getString("region_code"));
                        ivory.Debug.AddWarning("Please restart app.", true);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    if (e.getMessage() != null)
                    {
                        ivory.Debug.ImGuiText(e.getMessage());
                    }
                }
            }

            // Storing empty codes makes Initialize's isEmpty check fall through to the profile
            // sync path at the next start.
            if (ivory.Debug.ImGuiButton("Clear"))
            {
                PlatformHelper.Instance.SetPersistentData("debug_ot_country_code", "");
                PlatformHelper.Instance.SetPersistentData("debug_ot_region_code", "");
                ivory.Debug.AddWarning("Please restart app.", true);
            }
        }

        if (_sdk != null)
        {
            if (ivory.Debug.ImGuiCollapsingHeader("Init Response"))
            {
                if (ivory.Debug.ImGuiButton("Copy"))
                {
                    // Clipboard access is posted to the UI thread.
                    PlatformHelper.Instance.RunOnUiThread(() -> PlatformHelper.Instance.CopyToClipboard(_initResponse));
                }
                ivory.Debug.ImGuiRenderJSON(_initResponse);
            }

            // The cast assumes the current activity is an AppCompatActivity. A null activity hides
            // the IAB sections and the UI buttons.
            AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
            if (activity != null)
            {
                if (ivory.Debug.ImGuiCollapsingHeader("IABUSPrivacy_String"))
                {
                    String iabUSPrivacyString = PlatformHelper.Instance.GetPersistentData("IABUSPrivacy_String", "MISSING");
                    ivory.Debug.ImGuiTextWrapped(iabUSPrivacyString);
                }

                if (ivory.Debug.ImGuiCollapsingHeader("IAB TCF 2.2 Keys"))
                {
                    // Each declared field of OTIABTCFKeys is read as a static String, and that
                    // string is then used as the persistent-data key whose stored value is shown.
                    for (Field field : OTIABTCFKeys.class.getDeclaredFields())
                    {
                        if (ivory.Debug.ImGuiCollapsingHeader(field.getName()))
                        {
                            try
                            {
                                // Allow reading the field regardless of its declared access.
                                field.setAccessible(true);

                                String value = (String) field.get(null);
                                String ivoryValue = PlatformHelper.Instance.GetPersistentData(value, "MISSING");
                                ivory.Debug.ImGuiTextWrapped(value + ":\n" + ivoryValue);
                            }
                            catch (IllegalAccessException e)
                            {
                                e.printStackTrace();
                                ivory.Debug.ImGuiTextWrapped("Error accessing field: " + e.getMessage());
                            }
                        }
                    }
                }

                if (ivory.Debug.ImGuiCollapsingHeader("IAB Global Privacy Protocol (GPP)"))
                {
                    // The version is read as an int with a default of 0; the other GPP keys are
                    // read as strings with "MISSING" as the default.
                    ivory.Debug.ImGuiTextWrapped("IABGPP_HDR_Version:\n" + PlatformHelper.Instance.GetPersistentData("IABGPP_HDR_Version", 0));
                    ivory.Debug.ImGuiTextWrapped("IABGPP_HDR_Sections:\n" + PlatformHelper.Instance.GetPersistentData("IABGPP_HDR_Sections", "MISSING"));
                    ivory.Debug.ImGuiTextWrapped("IABGPP_HDR_GppString:\n" + PlatformHelper.Instance.GetPersistentData("IABGPP_HDR_GppString", "MISSING"));
                    ivory.Debug.ImGuiTextWrapped("IABGPP_GppSID:\n" + PlatformHelper.Instance.GetPersistentData("IABGPP_GppSID", "MISSING"));
                }

                if (ivory.Debug.ImGuiCollapsingHeader("Consent UI Info"))
                {
                    ivory.Debug.ImGuiText("Is Consent UI Shown:" + _sdk.isBannerShown(activity));
                    ivory.Debug.ImGuiText("Should Show Consent UI:" + _sdk.shouldShowBanner());
                    ivory.Debug.ImGuiText("Show Consent UI Reason:" + _sdk.showBannerReason());
                }

                // These buttons post directly to SDK show calls. Unlike ShowConsentUI, they do not
                // notify native code through OnConsentUIShown.
                if (ivory.Debug.ImGuiButton("Show Consent UI"))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> {
                        _sdk.showBannerUI(activity);
                    });
                }

                if (ivory.Debug.ImGuiButton("Show Detailed Consent UI"))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> {
                        _sdk.showPreferenceCenterUI(activity);
                    });
                }

                if (ivory.Debug.ImGuiButton("Show Consent Purposes UI"))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> {
                        _sdk.showConsentPurposesUI(activity);
                    });
                }
            }
        }
    }

    /**
     * Builds a JSON object of the form {"otData": domain, "vendorListData": {"iabData": ...,
     * "googleData": ...}} from three asset files. The first file that is empty or unreadable ends
     * the task with false.
     */
    private void SetOfflineData(@NonNull Context context, @NonNull OfflineDataListener listener)
    {
        // Each call creates a new single-thread executor so asset reads stay off the UI thread, and
        // shuts it down once the task is queued, so its thread ends with the task. On every path
        // the listener is invoked exactly once, always through RunOnUiThread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() ->
        {
            try
            {
                JSONObject result = new JSONObject();

                String data;

                data = ReadAssetFile(context, _offlineDomainDataPath);
                if (TextUtils.isEmpty(data))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }
                // A file that reads but is not valid JSON throws JSONException here and takes the
                // catch path.
                result.put("otData", new JSONObject(data));

                JSONObject vendorListData = new JSONObject();

                data = ReadAssetFile(context, _offlineIABVendorsPath);
                if (TextUtils.isEmpty(data))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }
                vendorListData.put("iabData", new JSONObject(data));

                data = ReadAssetFile(context, _offlineGoogleVendorsPath);
                if (TextUtils.isEmpty(data))
                {
                    PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
                    return;
                }
                vendorListData.put("googleData", new JSONObject(data));

                if (vendorListData.length() > 0)
                {
                    result.put("vendorListData", vendorListData);
                }

                // setOTOfflineData runs before the listener on the same UI-thread task, so the
                // data is in place before InitializeOneTrust calls startSDK.
                PlatformHelper.Instance.RunOnUiThread(() ->
                {
                    _sdk.setOTOfflineData(result);
                    listener.onCompleted(true);
                });
            }
            catch (JSONException e)
            {
                PlatformHelper.Instance.LogErrorNative("Error setting offline data: " + e.getMessage());
                PlatformHelper.Instance.RunOnUiThread(() -> listener.onCompleted(false));
            }
        });
        executor.shutdown();
    }

    /**
     * Returns false without showing anything when there is no current activity. OnConsentUIShown
     * is called right after the show request, not when the SDK reports the banner.
     */
    private boolean ShowConsentUI()
    {
        AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        if (activity != null) {
            // Show the banner regardless of whether the SDK would show it on its own.
            _sdk.showBannerUI(activity);
            OnConsentUIShown();

            return true;
        }

        return false;
    }

    private boolean ShowDetailedConsentUI()
    {
        AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
        if (activity != null) {
            // Show the preference center regardless of whether the SDK would show it on its own.
            _sdk.showPreferenceCenterUI(activity);
            OnConsentUIShown();

            return true;
        }

        return false;
    }

    /**
     * Unlike ShowConsentUI, this returns false when the SDK reports that no banner is needed, even
     * if an activity exists.
     */
    private boolean TryShowConsentUI()
    {
        if (_sdk.shouldShowBanner()) {
            AppCompatActivity activity = (AppCompatActivity) PlatformHelper.Instance.GetActivity();
            if (activity != null) {
                // Let the SDK set up and show its own consent UI.
                _sdk.setupUI(activity, 0);
                OnConsentUIShown();

                return true;
            }
        }

        return false;
    }

    /**
     * Signs a JWT whose subject is the user id, using HMAC-SHA256 with the configured key string
     * as the secret; returns null on failure.
     */
    private String generateToken(String identifier, String syncProfileAuthPublicKey) {
        String token = null;

        try {
            // Any JWTCreationException thrown here is logged and null is returned, which makes
            // Initialize skip profile sync.
            Algorithm publicKey = Algorithm.HMAC256(syncProfileAuthPublicKey);
            token = JWT.create().withSubject(identifier).sign(publicKey);

        } catch (JWTCreationException e) {
            PlatformHelper.Instance.LogErrorNative("Error creating JWT token: " + e.getMessage());
        }

        return token;
    }

    //region OTEventListener

    @Override
    public void allSDKViewsDismissed(String s) {
        // Any dismissal of all SDK views is forwarded to native code as the consent UI being
        // hidden.
        OnConsentUIHidden();
    }

    /**
     * The accept-all and reject-all callbacks for both the banner and the preference center log
     * their own analytics event and then call OnSdkConsentChanged.
     */
    @Override
    public void onBannerClickedAcceptAll()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_AcceptAll);

        OnSdkConsentChanged();
    }

    @Override
    public void onBannerClickedRejectAll()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_RejectAll);

        OnSdkConsentChanged();
    }

    @Override
    public void onHideBanner()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Hidden);
    }

    @Override
    public void onHidePreferenceCenter()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Hidden);
    }

    @Override
    public void onHideSdkList()
    {
    }

    @Override
    public void onHideVendorList()
    {
    }

    @Override
    public void onPreferenceCenterAcceptAll()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_AcceptAll);

        OnSdkConsentChanged();
    }

    @Override
    public void onPreferenceCenterConfirmChoices()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_ConfirmChoices);

        OnSdkConsentChanged();
    }

    /**
     * Logs {"purposeId": id, "consentStatus": value} but does not call OnSdkConsentChanged; native
     * code is notified only when the choices are confirmed or accepted or rejected in full.
     */
    @Override
    public void onPreferenceCenterPurposeConsentChanged(String consentId, int consentValue)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("purposeId", consentId);
            data.put("consentStatus", consentValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, data.toString());
    }

    @Override
    public void onPreferenceCenterPurposeLegitimateInterestChanged(String s, int i)
    {
    }

    @Override
    public void onPreferenceCenterRejectAll()
    {
        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_RejectAll);

        OnSdkConsentChanged();
    }

    @Override
    public void onSDKNoAction(String s)
    {
    }

    /**
     * Unlike the purpose callback, this one logs the change and also notifies native code right
     * away.
     */
    @Override
    public void onSdkListSdkConsentChanged(String consentId, int consentValue)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("sdkId", consentId);
            data.put("consentStatus", consentValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_SdkConsentChanged, data.toString());

        OnSdkConsentChanged();
    }

    /**
     * Both show callbacks log the SDK display reason code as {"responseCode": code}.
     */
    @Override
    public void onShowBanner(OTUIDisplayReason reason)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("responseCode", reason.getResponseCode());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_UI_Shown, data.toString());
    }

    @Override
    public void onShowPreferenceCenter(OTUIDisplayReason reason)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("responseCode", reason.getResponseCode());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_DETAILED_UI_Shown, data.toString());
    }

    @Override
    public void onShowSdkList()
    {
    }

    @Override
    public void onShowVendorList()
    {
    }

    @Override
    public void onVendorConfirmChoices()
    {
    }

    @Override
    public void onVendorListAcceptAll()
    {
    }

    @Override
    public void onVendorListRejectAll()
    {
    }

    /**
     * Logs {"vendorID": id, "consentStatus": value}. Vendor changes are logged only and never
     * reach OnSdkConsentChanged.
     */
    @Override
    public void onVendorListVendorConsentChanged(String vendorId, int consentValue)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("vendorID", vendorId);
            data.put("consentStatus", consentValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, data.toString());
    }

    @Override
    public void onVendorListVendorLegitimateInterestChanged(String vendorId, int liValue)
    {
    }

    /**
     * This overload also records the vendor list mode and uses the key "vendorId".
     */
    @Override
    public void onVendorListVendorConsentChanged(String vendorListMode, String vendorId, int consentValue)
    {
        JSONObject data = new JSONObject();

        try
        {
            data.put("vendorListMode", vendorListMode);
            data.put("vendorId", vendorId);
            data.put("consentStatus", consentValue);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        Ivory_Java.Instance.Analytics.LogEvent(Ivory_Java.SystemAnalytics.CONSENTS_VendorConsentChanged, data.toString());
    }

    //endregion

    //region Native Callbacks

    private native void SetUserProfileCountryCode(@NonNull String countryCode);
    /**
     * These are JNI methods implemented in native code; a call fails with UnsatisfiedLinkError if
     * no implementation is bound.
     */
    private native void SetUserProfileRegionCode(@NonNull String regionCode);

    /**
     * Exactly one of these two runs per InitializeOneTrust start, chosen by the SDK callback.
     */
    private native void OnInitializedNative();
    private native void OnInitializeFailedNative(@NonNull String errorMessage);

    /**
     * Called from the SDK listener callbacks and the show methods; these notify native code
     * without passing any data.
     */
    private native void OnSdkConsentChanged();
    private native void OnConsentUIShown();
    private native void OnConsentUIHidden();

    //endregion
}
