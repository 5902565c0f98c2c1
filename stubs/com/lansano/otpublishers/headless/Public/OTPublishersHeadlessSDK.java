/*
 * Stand-in for the consent SDK (it is not rebuilt here, and its servers can't be reached). It works
 * from the offline data the app hands it: startSDK picks the rule for the user's country and region
 * and writes the stores the Preference Center reads; consent is kept per consent group in the SDK's
 * store; the banner is a plain dialog and the Preference Center is the app's PreferenceCenterFragment.
 */
package com.lansano.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.lansano.otpublishers.headless.Internal.Event.EventHandler;
import com.lansano.otpublishers.headless.Internal.Helper.SharedPrefsProvider;
import com.lansano.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.lansano.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.lansano.otpublishers.headless.Public.Response.OTResponse;
import com.lansano.otpublishers.headless.cmp.ui.fragments.PreferenceCenterFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OTPublishersHeadlessSDK {

    public static final int RESPONSE_SUCCESS = 101;
    public static final int RESPONSE_NO_DATA = 102;

    /** The SDK's log level: -1 none, else an android.util.Log priority. */
    public static int logLevel = -1;

    private final Context context;
    private final List<OTEventListener> listeners = new ArrayList<>();
    private final Map<String, Integer> updatedConsent = new HashMap<>();
    private JSONObject offlineData;
    private JSONObject domainInfo;
    private AlertDialog banner;

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void enableOTSDKLog(int level) {
        logLevel = level;
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    private SharedPreferences cmpStore() {
        return SharedPrefsProvider.getPreferences(context, "CMP_Prefs", 0);
    }

    private SharedPreferences userStore() {
        return SharedPrefsProvider.getPreferences(context, "OTT_DEFAULT_USER", 0);
    }

    /** {"otData": domain data, "vendorListData": {"iabData": ..., "googleData": ...}} */
    public void setOTOfflineData(JSONObject data) {
        offlineData = data;
        userStore().edit().putBoolean("OTT_OFFLINE_DATA_SET_FLAG", true).apply();
    }

    /**
     * Starts from the offline data: the user is in its countryCode and regionCode, or in those of
     * the parameters; the rule is the first whose countries (and regions, when it names some) hold
     * them. A synced profile makes the user's identifier the active profile.
     */
    public void startSDK(String storageLocation, String domainIdentifier, String languageCode, OTSdkParams params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (offlineData == null) {
                callback.onFailure(new OTResponse("consent", RESPONSE_NO_DATA,
                        "No offline data was set and the consent servers can't be reached", ""));
                return;
            }
            try {
                JSONObject otData = offlineData.getJSONObject("otData");
                boolean debugGeo = params != null && params.otCountryCode != null;
                String country = debugGeo ? params.otCountryCode : otData.getString("countryCode");
                String region = debugGeo ? params.otRegionCode : otData.optString("regionCode");
                domainInfo = new JSONObject().put("ruleDetails", new JSONObject().put("name", rule(otData.getJSONArray("rules"), country, region)))
                        .put("countryCode", country).put("regionCode", region);
                if (params != null && params.profileSyncParams != null && "true".equals(params.profileSyncParams.syncProfile)
                        && params.profileSyncParams.syncProfileAuth != null && !params.profileSyncParams.syncProfileAuth.isEmpty())
                    userStore().edit().putString("OT_DS_ID", params.profileSyncParams.identifier).apply();
                cmpStore().edit()
                        .putString("OT_CMP_PC_DATA", new JSONObject().put("pcUIData", otData.getJSONObject("pcUIData"))
                                .put("appConfig", otData.getJSONObject("appConfig")).toString())
                        .putString("OT_CMP_PC_GROUPS", otData.getJSONArray("groups").toString())
                        .apply();
                callback.onSuccess(new OTResponse("consent", RESPONSE_SUCCESS, "Success",
                        new JSONObject().put("storageLocation", storageLocation).put("domainIdentifier", domainIdentifier)
                                .put("languageCode", languageCode).put("domainInfo", domainInfo).toString()));
            } catch (JSONException e) {
                callback.onFailure(new OTResponse("consent", RESPONSE_NO_DATA, "Invalid offline data: " + e.getMessage(), ""));
            }
        });
    }

    private static String rule(JSONArray rules, String country, String region) throws JSONException {
        for (int i = 0; i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            JSONArray countries = rule.optJSONArray("countries");
            JSONArray regions = rule.optJSONArray("regions");
            if ((countries == null || countries.toString().contains("\"" + country + "\""))
                    && (regions == null || regions.toString().contains("\"" + region + "\"")))
                return rule.getString("name");
        }
        return "Global";
    }

    public JSONObject getDomainInfo() {
        return domainInfo;
    }

    private JSONObject consentMap() {
        try {
            return new JSONObject(cmpStore().getString("OT_CMP_CONSENT_STATUS_MAP", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** 1 given, 0 not given, -1 before any consent is saved. */
    public int getConsentStatusForGroupId(String groupId) {
        return consentMap().optInt(groupId, -1);
    }

    /** A choice made in the Preference Center, saved by a Confirm. */
    public void updatePurposeConsent(String groupId, boolean consented) {
        updatedConsent.put(groupId, consented ? 1 : 0);
    }

    public void resetUpdatedConsent() {
        updatedConsent.clear();
    }

    /**
     * "... - Allow All" gives every group, "... - Reject All" every group but the always active
     * ones, "... - Confirm" the updated choices over the current ones.
     */
    public void saveConsent(String interactionType) {
        try {
            JSONArray groups = new JSONArray(cmpStore().getString("OT_CMP_PC_GROUPS", "[]"));
            JSONObject current = consentMap();
            JSONObject saved = new JSONObject();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                String id = group.getString("groupId");
                int status = interactionType.endsWith("Allow All") ? 1
                        : interactionType.endsWith("Reject All") ? 0
                        : updatedConsent.getOrDefault(id, Math.max(current.optInt(id, 0), 0));
                saved.put(id, group.optBoolean("alwaysActive") ? 1 : status);
            }
            cmpStore().edit().putString("OT_CMP_CONSENT_STATUS_MAP", saved.toString()).apply();
            userStore().edit().putString("OTT_LAST_GIVEN_CONSENT", String.valueOf(System.currentTimeMillis())).apply();
            updatedConsent.clear();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data subject id of the active profile. */
    public String getCurrentActiveProfile() {
        String id = userStore().getString("OT_DS_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            userStore().edit().putString("OT_DS_ID", id).apply();
        }
        return id;
    }

    public boolean shouldShowBanner() {
        return domainInfo != null && consentMap().length() == 0;
    }

    public String showBannerReason() {
        return domainInfo == null ? "SDK not started" : shouldShowBanner() ? "No consent saved yet" : "Consent saved";
    }

    public int isBannerShown(Context context) {
        return banner != null && banner.isShowing() ? 1 : 0;
    }

    public String getOTConsentJSForWebView() {
        return "javascript:(function(){window.OTExternalConsent=" + consentMap() + ";})();";
    }

    public void setupUI(AppCompatActivity activity, int uiType) {
        if (shouldShowBanner())
            showBannerUI(activity);
    }

    /** A plain banner: accept all or reject all saves the consent and closes it. */
    public void showBannerUI(AppCompatActivity activity) {
        JSONObject texts = offlineData == null ? new JSONObject() : offlineData.optJSONObject("otData").optJSONObject("banner");
        banner = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(texts.optString("title"))
                .setMessage(texts.optString("message"))
                .setPositiveButton(texts.optString("acceptAll", "Accept all"), (dialog, which) -> bannerClosed("Banner - Allow All"))
                .setNegativeButton(texts.optString("rejectAll", "Reject all"), (dialog, which) -> bannerClosed("Banner - Reject All"))
                .show();
        for (OTEventListener listener : new ArrayList<>(listeners))
            listener.onShowBanner(new OTUIDisplayReason(RESPONSE_SUCCESS, "Banner shown"));
    }

    private void bannerClosed(String interactionType) {
        saveConsent(interactionType);
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            if (interactionType.endsWith("Allow All"))
                listener.onBannerClickedAcceptAll();
            else
                listener.onBannerClickedRejectAll();
            listener.onHideBanner();
            listener.allSDKViewsDismissed(interactionType);
        }
    }

    /** The Preference Center for this SDK; its user events reach the SDK's listeners. */
    public void showPreferenceCenterUI(AppCompatActivity activity) {
        PreferenceCenterFragment preferenceCenter = new PreferenceCenterFragment();
        preferenceCenter.setSdk(this);
        preferenceCenter.setEventHandler(new EventHandler(listeners));
        preferenceCenter.show(activity.getSupportFragmentManager(), "OT_PC");
        for (OTEventListener listener : new ArrayList<>(listeners))
            listener.onShowPreferenceCenter(new OTUIDisplayReason(RESPONSE_SUCCESS, "Preference Center shown"));
    }

    public void showConsentPurposesUI(AppCompatActivity activity) {
        showPreferenceCenterUI(activity);
    }
}
