/*
 * Connects the MoPub SDK to the core AdMediatorBridgeHelper for banners, interstitials and
 * rewarded videos. Initialize builds an SdkConfiguration with mediated networks whose ids come
 * from the app's manifest meta-data, then starts MoPub on the main thread. Once MoPub reports
 * success and the GDPR status is settled, FinishSDKInitialization sets up lifecycle forwarding,
 * APS, AppLovin and InMobi consent, then reports success. Banner and interstitial objects serve as
 * keys to optional bidder helpers, and each MoPub callback goes to that helper before the
 * base-class event. Rewarded videos are tracked only by their ad unit name string.
 */
package com.torverel.ivorysdk.mopub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.mediation.mopub.FyberAdapterConfiguration;
import com.torverel.ivorysdk.core.AdMediatorBidderHelper;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.logging.MoPubLogger;
import com.mopub.mobileads.InMobiAdapterConfiguration;
import com.mopub.mobileads.InMobiGDPR;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.SmaatoAdapterConfiguration;
import com.mopub.network.Networking;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance listens for every banner, interstitial, rewarded video and MoPub log message.
 * Callbacks are told apart only by the ad object or ad unit id they carry.
 */
public final class MoPubAdMediatorBridgeHelper extends AdMediatorBridgeHelper
        implements MoPubView.BannerAdListener,
        MoPubInterstitial.InterstitialAdListener,
        MoPubRewardedVideoListener,
        MoPubLogger {

    private static final String LOG_TAG = "ivorysdk_mopub";

    /**
     * Keys are the MoPubView or MoPubInterstitial returned by LoadBanner or LoadInterstitial. An
     * entry exists only for an APS bid or in debug mode, and the Unload methods remove it.
     * Callbacks that find no entry skip the helper step.
     */
    private HashMap<Object, AdMediatorBidderHelper> _moPubBidderHelpers = new HashMap<>();

    @Override
    protected boolean Initialize(@NonNull Activity activity, @NonNull String mediatorPlacementID) {
        // The mediator placement id is the ad unit id that seeds the MoPub configuration.
        SdkConfiguration.Builder builder = new SdkConfiguration.Builder(mediatorPlacementID);

        PlatformHelper.LogLevel logLevel = PlatformHelper.Instance.GetLogLevel();
        // Only LogLevel.All turns on MoPub debug logging and routes MoPub's log lines through log
        // below.
        if (logLevel == PlatformHelper.LogLevel.All) {
            ListenToLogs();
            builder.withLogLevel(MoPubLog.LogLevel.DEBUG);
        }

        // Each network block below runs only when TrySettingAdNetworkInitialized returns true for
        // that network's name. A block then adds its adapter only if its manifest key holds a
        // non-empty value.
        final boolean amazonMobileAdNetworkEnabled = TrySettingAdNetworkInitialized("AmazonMobileAdNetwork");
        if (amazonMobileAdNetworkEnabled) {
            String appKey = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                // The value goes through toString, so numeric meta-data becomes its decimal text.
                Object o = bundle.get("AMANAppKey");
                if (o != null) {
                    appKey = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            // A missing or empty key leaves the adapter out of the configuration, even though the
            // network name was already passed to TrySettingAdNetworkInitialized.
            if (appKey != null && !appKey.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                additionalNetworks.put("appKey", appKey);
                // This adapter is named by a string, while Fyber, InMobi, IronSource and Smaato
                // use class references.
                builder.withAdditionalNetwork("com.mopub.mobileads.AMANAdapterConfiguration");
                builder.withMediatedNetworkConfiguration("com.mopub.mobileads.AMANAdapterConfiguration", additionalNetworks);
            }
        }

        if (TrySettingAdNetworkInitialized("Fyber")) {
            String appId = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("FyberAppId");
                if (o != null) {
                    appId = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (appId != null && !appId.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                // The manifest key FyberAppId is sent to the adapter as "appID" with a capital D,
                // unlike Snap's "appId".
                additionalNetworks.put("appID", appId);
                builder.withAdditionalNetwork(FyberAdapterConfiguration.class.getName());
                builder.withMediatedNetworkConfiguration(FyberAdapterConfiguration.class.getName(), additionalNetworks);
            }
        }

        if (TrySettingAdNetworkInitialized("InMobi")) {
            String accoundId = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("InMobiAccountId");
                if (o != null) {
                    accoundId = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (accoundId != null && !accoundId.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                // InMobiAccountId becomes the adapter's "accountId" entry.
                additionalNetworks.put("accountId", accoundId);
                builder.withAdditionalNetwork(InMobiAdapterConfiguration.class.getName());
                builder.withMediatedNetworkConfiguration(InMobiAdapterConfiguration.class.getName(), additionalNetworks);
            }
        }

        if (TrySettingAdNetworkInitialized("IronSource")) {
            String appKey = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("IronSourceAppKey");
                if (o != null) {
                    appKey = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (appKey != null && !appKey.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                // IronSourceAppKey becomes the adapter's "applicationKey" entry.
                additionalNetworks.put("applicationKey", appKey);
                builder.withAdditionalNetwork(IronSourceAdapterConfiguration.class.getName());
                builder.withMediatedNetworkConfiguration(IronSourceAdapterConfiguration.class.getName(), additionalNetworks);
            }
        }

        if (TrySettingAdNetworkInitialized("Smaato")) {
            String publisherId = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("SmaatoPublisherId");
                if (o != null) {
                    publisherId = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (publisherId != null && !publisherId.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                // SmaatoPublisherId becomes the adapter's "publisherId" entry.
                additionalNetworks.put("publisherId", publisherId);
                builder.withAdditionalNetwork(SmaatoAdapterConfiguration.class.getName());
                builder.withMediatedNetworkConfiguration(SmaatoAdapterConfiguration.class.getName(), additionalNetworks);
            }
        }

        if (TrySettingAdNetworkInitialized("SnapAudienceNetwork")) {
            String appId = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("SAKAppId");
                if (o != null) {
                    appId = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            if (appId != null && !appId.isEmpty()) {
                Map<String, String> additionalNetworks = new HashMap<>();
                additionalNetworks.put("appId", appId);
                // SAKAppId feeds the Snap adapter, which is also named by a string.
                builder.withAdditionalNetwork("com.mopub.mobileads.SnapAdapterConfiguration");
                builder.withMediatedNetworkConfiguration("com.mopub.mobileads.SnapAdapterConfiguration", additionalNetworks);
            }
        }

        // MoPub.initializeSdk is always called on the main thread. It runs directly when already
        // there; otherwise it is posted through runOnUiThread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            MoPub.initializeSdk(activity, builder.build(), new SdkInitializationListener() {
                @Override
                public void onInitializationFinished() {
                    // Completion alone does not mean success, so isSdkInitialized decides between
                    // the finish step and the failure report.
                    boolean initialized = MoPub.isSdkInitialized();
                    if (initialized) {
                        // While the GDPR status is still Initializing, finishing waits for the
                        // one-time status event. This way FinishSDKInitialization reads a settled
                        // status and consent.
                        if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing) {
                            Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                                @Override
                                public void invoke(@NonNull String systemEvent, @NonNull String arg1) {
                                    FinishSDKInitialization();
                                }
                            });
                        } else {
                            FinishSDKInitialization();
                        }
                    } else {
                        OnSDKInitializeFailedNative("Mopub failed to initialize. This should never happen.");
                    }
                }
            });
        } else {
            // The configuration is built on the calling thread, so the posted runnable only reads
            // a finished object.
            final SdkConfiguration sdkConfiguration = builder.build();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is fetched again when the runnable runs. If it is null or
                    // finishing, MoPub is never initialized and neither success nor failure is
                    // reported, although Initialize has already returned true.
                    Activity activity = PlatformHelper.Instance.GetActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    // Only this posted path gets the Networking request queue for the activity
                    // before initializing.
                    Networking.getRequestQueue(activity);

                    MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                        @Override
                        public void onInitializationFinished() {
                            boolean initialized = MoPub.isSdkInitialized();
                            if (initialized) {
                                if (PlatformHelper.Instance.GetSubjectToGDPRStatus() == PlatformHelper.SubjectToGDPRStatus.Initializing) {
                                    Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized, new Ivory_Java.OneTimeListener() {
                                        @Override
                                        public void invoke(@NonNull String systemEvent, @NonNull String arg1) {
                                            FinishSDKInitialization();
                                        }
                                    });
                                } else {
                                    FinishSDKInitialization();
                                }
                            } else {
                                OnSDKInitializeFailedNative("Mopub failed to initialize. This should never happen.");
                            }
                        }
                    });
                }
            });
        }

        // True means initialization has started; the outcome arrives later through
        // OnSDKInitializedNative or OnSDKInitializeFailedNative.
        return true;
    }

    private void FinishSDKInitialization() {
        // App lifecycle callbacks
        Activity activity = PlatformHelper.Instance.GetActivity();
        // Without a live activity this returns before OnSDKInitializedNative, so success is never
        // reported.
        if(activity == null || activity.isFinishing()) {
            return;
        }
        // Lifecycle events of every activity in the application are forwarded to MoPub. A new
        // callback object is registered on each call to this method.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                MoPub.onCreate(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                MoPub.onStart(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                MoPub.onResume(activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                MoPub.onPause(activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                MoPub.onStop(activity);
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                MoPub.onDestroy(activity);
            }
        });

        PlatformHelper.SubjectToGDPRStatus subjectToGDPRStatus = PlatformHelper.Instance.GetSubjectToGDPRStatus();
        // Only SubjectToGDPR counts as subject; every other status skips the consent steps below.
        final boolean subjectToGDPR = subjectToGDPRStatus == PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR;
        final boolean hasGDPRConsent = PlatformHelper.Instance.HasGDPRConsent();

        if (TrySettingAdNetworkInitialized("AmazonPublisherServices")) {
            String appKey = null;
            try {
                Context context = activity;
                PackageManager pm = context.getPackageManager();
                ApplicationInfo ai;

                ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                Object o = bundle.get("APSApplicationId");
                if (o != null) {
                    appKey = o.toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }

            // APS is registered only with a non-empty APSApplicationId, and it uses the MoPub
            // MRAID policy.
            if (appKey != null && !appKey.isEmpty()) {
                AdRegistration.getInstance(appKey, activity.getApplicationContext());
                AdRegistration.setMRAIDPolicy(MRAIDPolicy.MOPUB);

                if (subjectToGDPR) {
                    AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.MOPUB_CMP);
                    // With consent the status is EXPLICIT_YES; without it, UNKNOWN is set rather
                    // than an explicit refusal.
                    AdRegistration.setConsentStatus(hasGDPRConsent ? AdRegistration.ConsentStatus.EXPLICIT_YES : AdRegistration.ConsentStatus.UNKNOWN);
                }
            }
        }

        if (TrySettingAdNetworkInitialized("AppLovin")) {
            AppLovinSdk.initializeSdk(activity);
        }

        // InMobi receives a consent dictionary only when the user is subject to GDPR and has
        // consented; otherwise nothing is sent to it.
        if (subjectToGDPR && hasGDPRConsent) {
            JSONObject consentDict = new JSONObject();
            try {
                consentDict.put("gdpr_consent_available", true);
                consentDict.put("gdpr", "1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InMobiGDPR.setGDPRConsentDictionary(consentDict);
        }

        // The rewarded listener is attached only here, after MoPub is initialized and before
        // success is reported.
        MoPubRewardedVideos.setRewardedVideoListener(this);

        // Success is reported last, after every network and consent step above.
        OnSDKInitializedNative();
    }

    @Override
    protected View LoadBanner(@NonNull Activity activity, @NonNull String adUnitName, float width, float height, String bidderName, JSONObject params) {
        MoPubView adView = new MoPubView(activity);
        adView.setAdUnitId(adUnitName);

        // Requested sizes are multiplied by _displayDensity and truncated to ints. For example,
        // 320 by 50 at density 2.0 gives 640 by 100 pixels.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * _displayDensity), (int) (height * _displayDensity));
        adView.setLayoutParams(layoutParams);
        adView.setBannerAdListener(this);

        // The APS path needs bidderName "AmazonPublisherServices" plus params holding integer
        // width and height and a string slotUUID.
        if (bidderName != null && bidderName.equals("AmazonPublisherServices") && params != null) {
            int dtbWidth;
            int dtbHeight;
            String slotUUID;
            try {
                dtbWidth = params.getInt("width");
                dtbHeight = params.getInt("height");
                slotUUID = params.getString("slotUUID");
            } catch (JSONException e) {
                // failed to process the JSONObject, continue with MoPub
                e.printStackTrace();
                // With malformed params the banner loads straight from MoPub and no helper is
                // stored.
                adView.loadAd();
                return adView;
            }

            // the bidder helper loads the MoPub ad itself once the bid is done
            APSMoPubBannerBidderHelper bidderHelper = new APSMoPubBannerBidderHelper(adView, dtbWidth, dtbHeight, slotUUID);
            bidderHelper.LoadBidderAd();
            _moPubBidderHelpers.put(adView, bidderHelper);
            return adView;
        } else if (Ivory_Java.Instance.Debug.IsEnabled()) {
            MoPubBannerBidderHelper bidderDebugHelper = new MoPubBannerBidderHelper(adView);
            _moPubBidderHelpers.put(adView, bidderDebugHelper);
        }

        adView.loadAd();
        return adView;
    }

    @Override
    protected boolean ReloadBanner(@NonNull View adView) {
        // The cast expects the view that LoadBanner returned.
        MoPubView mopubView = ((MoPubView) adView);
        // Reloading asks MoPub again without a new APS bid. Any stored helper stays in the map and
        // still receives the callbacks.
        mopubView.loadAd();
        return true;
    }

    @Override
    protected void UnloadBanner(@NonNull View adView) {
        MoPubView mopubView = ((MoPubView) adView);
        mopubView.destroy();
        // Removing the entry stops later callback lookups and keyword refreshes for this view.
        _moPubBidderHelpers.remove(adView);
    }

    @Override
    public Object LoadInterstitial(@NonNull Activity activity, @NonNull String adUnitName, String bidderName, JSONObject params) {
        MoPubInterstitial interstitialAd = new MoPubInterstitial(activity, adUnitName);
        interstitialAd.setInterstitialAdListener(this);

        // The interstitial APS path needs only a slotUUID in params; a missing one falls back to a
        // plain MoPub load.
        if (bidderName != null && bidderName.equals("AmazonPublisherServices") && params != null) {
            String slotUUID;
            try {
                slotUUID = params.getString("slotUUID");
            } catch (JSONException e) {
                // failed to process the JSONObject, continue with MoPub
                e.printStackTrace();
                interstitialAd.load();
                return interstitialAd;
            }

            // the bidder helper loads the MoPub ad itself once the bid is done
            APSMoPubInterstitialBidderHelper bidderHelper = new APSMoPubInterstitialBidderHelper(interstitialAd, slotUUID);
            bidderHelper.LoadBidderAd();
            _moPubBidderHelpers.put(interstitialAd, bidderHelper);
            return interstitialAd;
        } else if (Ivory_Java.Instance.Debug.IsEnabled()) {
            MoPubInterstitialBidderHelper moPubInterstitialBidderDebugHelper = new MoPubInterstitialBidderHelper(interstitialAd);
            // As with banners, debug mode stores a plain helper without bidding.
            _moPubBidderHelpers.put(interstitialAd, moPubInterstitialBidderDebugHelper);
        }

        interstitialAd.load();
        return interstitialAd;
    }

    @Override
    public boolean ReloadInterstitial(@NonNull Object adObject) {
        MoPubInterstitial mopubInterstitial = ((MoPubInterstitial) adObject);
        // A reload repeats the MoPub load only; any APS helper is not asked to bid again.
        mopubInterstitial.load();
        return true;
    }

    @Override
    public void UnloadInterstitial(@NonNull Object adObject) {
        MoPubInterstitial mopubInterstitial = ((MoPubInterstitial) adObject);
        mopubInterstitial.destroy();
        _moPubBidderHelpers.remove(adObject);
    }

    @Override
    public boolean ShowInterstitial(@NonNull Object adObject) {
        MoPubInterstitial mopubInterstitial = ((MoPubInterstitial) adObject);
        // When the ad is not ready, nothing is shown or queued and false is returned.
        if (mopubInterstitial.isReady()) {
            mopubInterstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public boolean IsInterstitialLoaded(@NonNull Object adObject) {
        MoPubInterstitial mopubInterstitial = ((MoPubInterstitial) adObject);
        return mopubInterstitial.isReady();
    }

    @Override
    public Object LoadRewardedVideo(@NonNull String adUnitName) {
        // The ad unit name is both the MoPub key and the object handed back to the caller. The
        // loading notification is sent as soon as the request is made.
        MoPubRewardedVideos.loadRewardedVideo(adUnitName);
        OnRewardedVideoLoadingNative(adUnitName);
        return adUnitName;
    }

    @Override
    public boolean ReloadRewardedVideo(@NonNull Object adObject) {
        String adUnitName = ((String) adObject);
        MoPubRewardedVideos.loadRewardedVideo(adUnitName);
        OnRewardedVideoLoadingNative(adUnitName);
        return true;
    }

    @Override
    public void UnloadRewardedVideo(@NonNull Object adObject) {
        // Unloading a rewarded video does nothing with MoPub.
        String adUnitName = (String) adObject;
    }

    @Override
    public boolean ShowRewardedVideo(@NonNull Object adObject) {
        String adUnitName = ((String) adObject);
        // The ad is shown only if MoPub reports one cached for this ad unit; otherwise false is
        // returned.
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitName)) {
            MoPubRewardedVideos.showRewardedVideo(adUnitName);
            return true;
        }
        return false;
    }

    @Override
    public boolean IsRewardedVideoLoaded(@NonNull Object adObject) {
        return MoPubRewardedVideos.hasRewardedVideo(((String) adObject));
    }

    // MopubView Callbacks

    @Override
    public void onBannerLoaded(MoPubView adView) {
        // The helper hears about the load before the base-class event fires.
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(adView);
        if (bidderHelper != null) {
            bidderHelper.OnMediatorAdLoaded();
        }

        OnBannerLoaded(adView);
    }

    @Override
    public void onBannerFailed(MoPubView adView, MoPubErrorCode errorCode) {
        // The error code's toString is the failure message sent to both the helper and the base
        // class.
        String message = errorCode.toString();

        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(adView);
        if (bidderHelper != null) {
            bidderHelper.OnMediatorAdLoadFailed(message);
        }

        OnBannerLoadFailed(adView, message);
    }

    @Override
    public void onBannerClicked(MoPubView adView) {
        // Banner clicks are reported as modal clicks.
        OnBannerModalClicked(adView);
    }

    @Override
    public void onBannerExpanded(MoPubView adView) {
        // Expanding a banner counts as its modal being shown, and collapsing it as the modal being
        // hidden.
        OnBannerModalShown(adView);
    }

    @Override
    public void onBannerCollapsed(MoPubView adView) {
        OnBannerModalHidden(adView);
    }

    // MopubInterstitial Callbacks

    @Override
    public void onInterstitialLoaded(MoPubInterstitial adObject) {
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(adObject);
        if (bidderHelper != null) {
            bidderHelper.OnMediatorAdLoaded();
        }

        OnInterstitialLoaded(adObject);
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial adObject, MoPubErrorCode errorCode) {
        AdMediatorBidderHelper bidderHelper = _moPubBidderHelpers.get(adObject);
        if (bidderHelper != null) {
            bidderHelper.OnMediatorAdLoadFailed(errorCode.toString());
        }

        OnInterstitialLoadFailed(adObject, errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial adObject) {
        // MoPub's single shown event is reported as will-show followed by shown.
        OnInterstitialWillShow(adObject);
        OnInterstitialShown(adObject);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial adObject) {
        OnInterstitialClicked(adObject);
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial adObject) {
        // A dismissal is reported as will-hide followed by hidden.
        OnInterstitialWillHide(adObject);
        OnInterstitialHidden(adObject);
    }

    // MopubRewardedVideo Callbacks

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adObjectID) {
        OnRewardedVideoLoadedNative(adObjectID);
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adObjectID, @NonNull MoPubErrorCode errorCode) {
        OnRewardedVideoLoadFailedNative(adObjectID, errorCode.toString());
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adObjectID) {
        // Playback start is reported as will-show followed by shown.
        OnRewardedVideoWillShowNative(adObjectID);
        OnRewardedVideoShownNative(adObjectID);
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adObjectID, @NonNull MoPubErrorCode errorCode) {
        OnRewardedVideoPlayFailedNative(adObjectID, errorCode.toString());
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adObjectID) {
        OnRewardedVideoClickedNative(adObjectID);
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adObjectID) {
        // Closing is reported as will-hide followed by hidden.
        OnRewardedVideoWillHideNative(adObjectID);
        OnRewardedVideoHiddenNative(adObjectID);
    }

    @Override
    public void onRewardedVideoCompleted(@NonNull Set<String> adObjectIDs, @NonNull MoPubReward moPubReward) {
        try {
            JSONObject json = new JSONObject();
            // One JSON payload is built and sent once for each ad unit id in the set. For example,
            // label "coins" and amount 5 give {"label":"coins","amount":5}.
            json.put("label", moPubReward.getLabel());
            json.put("amount", moPubReward.getAmount());

            for (String adObjectID : adObjectIDs) {
                OnRewardedVideoRewardedNative(adObjectID, json.toString());
            }
        } catch (JSONException e) {
            // If building the JSON fails, no reward is reported for any ad unit.
            e.printStackTrace();
        }
    }

    // MopubLogger

    @Override
    public void log(@Nullable String className, @Nullable String methodName, @Nullable String methodParam, @Nullable String message) {

        // className, methodName, optionalMethodParam, message

        String formatted = "";

        // Parts are added as class, method, message, then parameter. For example, "A", "load",
        // param "x" and message "done" give "[A][load] done [x]". With every part null, an empty
        // string is still logged.
        if (className != null) formatted += ("[" + className + "]");
        if (methodName != null) formatted += ("[" + methodName + "]");
        if (message != null) formatted += (" " + message);
        if (methodParam != null) formatted += (" [" + methodParam + "]");

        PlatformHelper.Instance.LogNative(formatted);
    }

    // Debug

    public void RefreshDebugKeywords() {
        // The same debug keywords go to every stored helper, including APS ones, replacing
        // whatever keywords they set before.
        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        for (AdMediatorBidderHelper component : _moPubBidderHelpers.values()) {
            component.SetKeywords(keywords);
        }
    }

    /**
     * Initialize calls this only at LogLevel.All. It sets MoPub's global level to DEBUG and adds
     * this instance as a logger.
     */
    public void ListenToLogs() {
        MoPubLog.setLogLevel(MoPubLog.LogLevel.DEBUG);
        MoPubLog.addLogger(this);
    }
}
