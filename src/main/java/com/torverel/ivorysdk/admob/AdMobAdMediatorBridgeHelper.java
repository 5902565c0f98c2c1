/*
 * Connects the shared ad-mediator base class to the Google Mobile Ads SDK and to the partner SDKs
 * it mediates. Initialize first waits, when needed, for MoPub to be marked initialized and then
 * starts MobileAds. Once an adapter reports READY and the GDPR status is settled,
 * FinishSDKInitialization hooks IronSource into activity resume and pause, starts several partner
 * SDKs, passes consent to them and reports success to the native side. Banner, interstitial and
 * rewarded ads are each created by a Load method whose returned object is the handle later given
 * back to Reload, Show, IsLoaded and Unload. Each ad request carries the debug keywords when they
 * are non-empty, and SDK callbacks are forwarded to matching base-class notifications, with error
 * codes turned into fixed messages.
 */
package com.torverel.ivorysdk.admob;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.ads.mediationtestsuite.MediationTestSuite;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.torverel.ivorysdk.core.AdMediatorBridgeHelper;
import com.torverel.ivorysdk.core.Ivory_Java;
import com.torverel.ivorysdk.core.PlatformHelper;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.privacy.PersonalInfoManager;
import com.my.target.common.MyTargetPrivacy;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The core calls these overrides with the handles that the Load methods returned, so each override
 * casts its adRef back to the concrete type it created; a handle of any other type would fail the
 * cast with ClassCastException.
 */
public final class AdMobAdMediatorBridgeHelper extends AdMediatorBridgeHelper
{
    /**
     * Tag used by Log.e when the package info lookup for manifest meta-data fails.
     */
    private final static String LOG_TAG = "ivorysdk_admob";

    /**
     * Handle returned for rewarded ads. It keeps the ad unit id so that a reload can build a fresh
     * RewardedAd for the same unit, while the wrapper object itself stays the identity reported to
     * the native side across reloads.
     */
    private static final class RewardedVideoAdInstance
    {
        String adUnitId;
        /**
         * Replaced in place by ReloadRewardedVideo; ShowRewardedVideo and IsRewardedVideoLoaded
         * read whatever value is current at the time they run.
         */
        RewardedAd rewardedAd;

        RewardedVideoAdInstance(String adUnitId, RewardedAd rewardedAd)
        {
            this.adUnitId = adUnitId;
            this.rewardedAd = rewardedAd;
        }
    }

    @Override
    protected boolean Initialize(@NonNull final Activity activity, @NonNull final String userId)
    {
        // If MoPub is a configured mediator but not yet marked initialized, the start is deferred.
        // A one-time listener reruns Initialize with the same activity and user id when the
        // mediator SDK initialized event fires, and true is returned immediately.
        if (Ivory_Java.Instance.Ads.HasAdMediator("MoPub") && !IsAdNetworkInitialized("MoPub"))
        {
            Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.ADS_AD_MEDIATOR_SDK_Initialized,
                    (sender, args) -> Initialize(activity, userId));
            return true;
        }

        // Returns true before MobileAds finishes, so success or failure is reported only from
        // inside this completion callback.
        MobileAds.initialize(activity, initializationStatus ->
        {
            boolean readyAdapterFound = false;

            // Every adapter is scanned and a single READY one is enough. For example, three
            // adapters with one READY and two not ready still count as success.
            for (Map.Entry<String, AdapterStatus> i : initializationStatus.getAdapterStatusMap().entrySet())
            {
                if (i.getValue().getInitializationState() ==
                        AdapterStatus.State.READY)
                {
                    readyAdapterFound = true;
                }
            }

            if (readyAdapterFound)
            {
                // The consent flags read in FinishSDKInitialization need a settled GDPR status, so
                // while it is still Initializing the finish step is deferred to the one-time
                // status-initialized event.
                if (PlatformHelper.Instance.GetSubjectToGDPRStatus() ==
                        PlatformHelper.SubjectToGDPRStatus.Initializing)
                {
                    Ivory_Java.Instance.Events.AddOneTimeListener(Ivory_Java.SystemEvents.PLATFORM_GDPR_StatusInitialized,
                            (sender, args) -> FinishSDKInitialization());
                }
                else
                {
                    FinishSDKInitialization();
                }
            }
            else
            {
                // Reached only when no adapter reported READY; the native side receives this fixed
                // failure text.
                OnSDKInitializeFailedNative("AdMob failed to initialize. This should never happen.");
            }
        });

        return true;
    }

    private void FinishSDKInitialization()
    {
        // Uses the platform's current activity rather than the one given to Initialize. If there
        // is none, or it is finishing, nothing in this method runs, including
        // OnSDKInitializedNative.
        final Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity != null && !activity.isFinishing())
        {
            // Forwards resume and pause of every activity in the application to IronSource. A new
            // callback object is registered each time this method runs.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {

                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {

                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    IronSource.onResume(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    IronSource.onPause(activity);
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {

                }
            });

            // Every consent call below requires both flags. Outside the GDPR region or without
            // consent, no network is given an explicit consent value here.
            boolean gdprRegion = PlatformHelper.Instance.GetSubjectToGDPRStatus() ==
                    PlatformHelper.SubjectToGDPRStatus.SubjectToGDPR;
            boolean gdprConsentGranted = PlatformHelper.Instance.HasGDPRConsent();

            // AppLovin is started here only when TrySettingAdNetworkInitialized returns true. Its
            // consent setting below does not depend on that result.
            boolean appLovinInitialized = TrySettingAdNetworkInitialized("AppLovinSDK");
            if (appLovinInitialized)
            {
                AppLovinSdk.initializeSdk(activity);
            }

            if (gdprRegion && gdprConsentGranted)
                AppLovinPrivacySettings.setHasUserConsent(true, activity);

            if (gdprRegion && gdprConsentGranted)
                InneractiveAdManager.setGdprConsent(true);

            if (gdprRegion && gdprConsentGranted)
            {
                // InMobi takes its consent as a JSON object. A put failure is only printed, and
                // the object is still passed on, possibly without the keys.
                JSONObject consentObject = new JSONObject();
                try
                {
                    consentObject.put("gdpr_consent_available", true);
                    consentObject.put("gdpr", "1");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                InMobiConsent.updateGDPRConsent(consentObject);
            }

            if (gdprRegion && gdprConsentGranted)
                IronSource.setConsent(true);

            // MoPub is started only if TrySettingAdNetworkInitialized returns true and an ad unit
            // id is found in the manifest.
            boolean moPubInitialized = TrySettingAdNetworkInitialized("MoPub");
            if (moPubInitialized)
            {
                String mopub_adunit_id = null;
                try
                {
                    // The ad unit id is read from the application meta-data key MoPubAdUnitId. A
                    // missing key leaves it null, and a failed package lookup is logged and also
                    // leaves it null.
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("MoPubAdUnitId");
                    if (value != null)
                    {
                        mopub_adunit_id = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.e(LOG_TAG, e.getMessage());
                }
                // A null or empty id skips both the MoPub start and the consent grant.
                if (mopub_adunit_id != null && !mopub_adunit_id.isEmpty())
                {
                    SdkConfiguration gdprBuilder = new SdkConfiguration.Builder(mopub_adunit_id).build();
                    MoPub.initializeSdk(activity, gdprBuilder, null);

                    if (gdprRegion && gdprConsentGranted)
                    {
                        // Consent is granted after initializeSdk has been called, and it is
                        // skipped quietly if getPersonalInformationManager returns null.
                        PersonalInfoManager pim = MoPub.getPersonalInformationManager();
                        if (pim != null)
                        {
                            pim.grantConsent();
                        }
                    }
                }
            }

            if (gdprRegion && gdprConsentGranted)
                MyTargetPrivacy.setUserConsent(true);

            // Smaato follows the same pattern as MoPub: gated by TrySettingAdNetworkInitialized,
            // then started only if a publisher id is found.
            boolean smaatoInitialized = TrySettingAdNetworkInitialized("SmaatoSDK");
            if (smaatoInitialized)
            {
                String publisher_id = null;
                try
                {
                    // The publisher id comes from the meta-data key SmaatoPublisherId. It is
                    // started with a default Config built from an untouched builder, on the
                    // application rather than the activity.
                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    Object value = ai.metaData.get("SmaatoPublisherId");
                    if (value != null)
                    {
                        publisher_id = value.toString();
                    }
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.e(LOG_TAG, e.getMessage());
                }

                if (publisher_id != null && !publisher_id.isEmpty())
                {
                    Config.ConfigBuilder builder = Config.builder();
                    SmaatoSdk.init(activity.getApplication(), builder.build(), publisher_id);
                }
            }

            if (gdprRegion && gdprConsentGranted)
            {
                // Unity consent is stored as the metadata key gdpr.consent and only takes effect
                // once commit is called.
                MetaData gdprConsentMetaData = new MetaData(activity);
                gdprConsentMetaData.set("gdpr.consent", true);
                gdprConsentMetaData.commit();
            }

            // Vungle is given OPTED_IN along with the fixed string "1.0.0" as its second argument.
            if (gdprRegion && gdprConsentGranted)
                VungleConsent.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");

            // Reported only after every partner step above has run, whether or not each network
            // was actually started.
            OnSDKInitializedNative();
        }
    }

    @Override
    protected View LoadBanner(@NonNull final Activity activity, @NonNull final String placementId,
                              float width, float height, @Nullable String horizontalAlign,
                              @Nullable final JSONObject settings)
    {
        // The banner size comes from truncating the floats, so a width of 320.9 and a height of
        // 50.5 request a 320x50 ad.
        final AdView adView = new AdView(activity);
        adView.setAdSize(new AdSize((int) width, (int) height));
        adView.setAdUnitId(placementId);
        // Each callback reports the same adView that this method returns, so the caller can match
        // events to the handle it holds.
        final AdListener adListener = new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
                OnBannerLoaded(adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // Code to be executed when an ad request fails.
                int errorCode = adError.getCode();
                String errorMessage;
                // Codes 0 to 3 map to the fixed texts below. Any other code, for example 9, yields
                // the unknown-error text.
                switch (errorCode) {
                    // Internal error.
                    case 0:
                        errorMessage = "Something happened internally; for instance, an invalid response was received from " +
                                "the ad server.";
                        break;
                    // Invalid request.
                    case 1:
                        errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                        break;

                    // Network Error.
                    case 2:
                        errorMessage ="The ad request was unsuccessful due to network connectivity.";
                        break;
                    // No fill.
                    case 3:
                        errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                }
                // A failure is reported with the view itself, so the caller can reload or unload
                // that same handle.
                OnBannerLoadFailed(adView, errorMessage);
            }

            @Override
            public void onAdOpened()
            {
                // Code to be executed when an ad opens an overlay that covers the screen.
                OnBannerModalShown(adView);
            }

            @Override
            public void onAdClicked()
            {
                // Code to be executed when the user clicks on an ad.
                OnBannerModalClicked(adView);
            }

            @Override
            public void onAdLeftApplication()
            {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed()
            {
                // Code to be executed when the overlay covering the screen is closed.
                OnBannerModalHidden(adView);
            }
        };
        adView.setAdListener(adListener);
        // When the debug keywords are non-empty, the whole string is added as a single keyword.
        // The same choice is repeated by every load and reload below.
        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;
        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);
        // The view is returned immediately, before the request completes. OnBannerLoaded or
        // OnBannerLoadFailed arrives later through the listener.
        return adView;
    }

    @Override
    protected boolean ReloadBanner(@NonNull View adRef)
    {
        // The listener attached in LoadBanner stays on the view, so reload results go to the same
        // banner callbacks.
        AdView adView = (AdView) adRef;
        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;
        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }
        adView.loadAd(adRequest);

        // Always returns true. The outcome of the new request is known only from the listener
        // callbacks.
        return true;
    }

    @Override
    protected void UnloadBanner(@NonNull View adRef)
    {
        AdView adView = (AdView) adRef;
        // The view is destroyed here; the handle should not be reloaded after this.
        adView.destroy();
    }

    @Override
    public Object LoadInterstitial(@NonNull Activity activity, @NonNull String placementId, @Nullable String horizontalAlign, @Nullable JSONObject settings)
    {
        // A new InterstitialAd is created on each load, bound to the given activity and ad unit.
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(placementId);
        final AdListener adListener = new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                // Code to be executed when an ad finishes loading.
                OnInterstitialLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                // Code to be executed when an ad request fails.
                int errorCode = adError.getCode();
                String errorMessage;
                // Uses the same code-to-text mapping as the banner listener; codes outside 0 to 3
                // give the unknown-error text.
                switch (errorCode) {
                    // Internal error.
                    case 0:
                        errorMessage = "Something happened internally; for instance, an invalid response was received from " +
                                "the ad server.";
                        break;
                    // Invalid request.
                    case 1:
                        errorMessage = "The ad request was invalid; for instance, the ad unit ID was incorrect.";
                        break;

                    // Network Error.
                    case 2:
                        errorMessage ="The ad request was unsuccessful due to network connectivity.";
                        break;
                    // No fill.
                    case 3:
                        errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                }
                OnInterstitialLoadFailed(interstitialAd, errorMessage);
            }

            @Override
            public void onAdOpened()
            {
                // Code to be executed when an ad opens an overlay that covers the screen.
                OnInterstitialWillShow(interstitialAd);
                // Opening the overlay fires the will-show and shown notifications back to back,
                // because the SDK gives only one event for both.
                OnInterstitialShown(interstitialAd);
            }

            @Override
            public void onAdClicked()
            {
                // Code to be executed when the user clicks on an ad.
                OnInterstitialClicked(interstitialAd);
            }

            @Override
            public void onAdLeftApplication()
            {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdClosed()
            {
                // Code to be executed when the overlay covering the screen is closed.
                OnInterstitialWillHide(interstitialAd);
                // Likewise, closing fires will-hide and then hidden.
                OnInterstitialHidden(interstitialAd);
            }
        };
        interstitialAd.setAdListener(adListener);

        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;

        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        interstitialAd.loadAd(adRequest);

        // Returned before loading finishes; readiness should be checked with IsInterstitialLoaded
        // or the OnInterstitialLoaded callback.
        return interstitialAd;
    }

    @Override
    public boolean ReloadInterstitial(@NonNull Object adRef)
    {
        InterstitialAd interstitialAd = (InterstitialAd) adRef;

        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;
        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }

        // Reuses the listener set in LoadInterstitial, and returns true whatever the outcome of
        // the request.
        interstitialAd.loadAd(adRequest);

        return true;
    }

    @Override
    public void UnloadInterstitial(@NonNull Object adRef)
    {
        InterstitialAd interstitialAd = (InterstitialAd) adRef;
        // Only the listener is detached, so later SDK events no longer reach the base class; the
        // ad object itself is not destroyed here.
        interstitialAd.setAdListener(null);
    }

    @Override
    public boolean ShowInterstitial(@NonNull Object adRef)
    {
        InterstitialAd interstitialAd = (InterstitialAd) adRef;
        // Nothing is shown and false is returned when the ad is not loaded. In that case no
        // callback fires for this call.
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean IsInterstitialLoaded(@NonNull Object adRef)
    {
        InterstitialAd interstitialAd = (InterstitialAd) adRef;
        return interstitialAd.isLoaded();
    }

    @Override
    public Object LoadRewardedVideo(@NonNull String placementId)
    {
        // Rewarded ads are built on the platform's current activity, since this method receives no
        // activity argument.
        Activity activity = PlatformHelper.Instance.GetActivity();
        final RewardedAd rewardedVideoAd = new RewardedAd(activity, placementId);
        // The wrapper is created before the load starts so that both load callbacks can report it
        // as the handle.
        final RewardedVideoAdInstance rewardedVideoAdInstance = new RewardedVideoAdInstance(placementId, rewardedVideoAd);

        final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback()
        {
            @Override
            public void onRewardedAdLoaded()
            {
                // Ad successfully loaded.
                OnRewardedVideoLoadedNative(rewardedVideoAdInstance);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError)
            {
                // Ad failed to load.
                int errorCode = adError.getCode();
                String errorMessage;
                // Codes 0 to 3 map to the fixed texts below. Any other code yields the
                // unknown-error text, which is then passed on as the load failure.
                switch (errorCode) {
                    // Internal error.
                    case 0:
                        errorMessage = "Something happened internally.";
                        break;
                    // Invalid request.
                    case 1:
                        errorMessage = "The rewarded ad has already been shown.";
                        break;
                    // Network Error.
                    case 2:
                        errorMessage ="The ad has not been successfully loaded.";
                        break;
                    // No fill.
                    case 3:
                        errorMessage = "The ad can not be shown when the app is not in foreground.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                }

                OnRewardedVideoLoadFailedNative(rewardedVideoAdInstance, errorMessage);
            }
        };

        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;

        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }
        rewardedVideoAd.loadAd(adRequest, adLoadCallback);

        // The wrapper, not the RewardedAd inside it, is the handle the caller keeps and passes to
        // every later call.
        return rewardedVideoAdInstance;
    }

    /**
     * Builds a new RewardedAd for the same ad unit id and puts it into the adRef passed in, so the
     * load callbacks report that same wrapper and it checks and shows the new ad.
     */
    @Override
    public boolean ReloadRewardedVideo(@NonNull Object adRef)
    {
        RewardedVideoAdInstance previousInstance = (RewardedVideoAdInstance) adRef;

        Activity activity = PlatformHelper.Instance.GetActivity();
        final RewardedAd rewardedVideoAd = new RewardedAd(activity, previousInstance.adUnitId);
        final RewardedVideoAdInstance rewardedVideoAdInstance = previousInstance;
        // Replacing the field in place means an earlier RewardedAd is no longer reachable through
        // this handle. Callbacks from its earlier load still report the same wrapper.
        rewardedVideoAdInstance.rewardedAd = rewardedVideoAd;

        final RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback()
        {
            @Override
            public void onRewardedAdLoaded()
            {
                // Ad successfully loaded.
                OnRewardedVideoLoadedNative(rewardedVideoAdInstance);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError)
            {
                // Ad failed to load.
                int errorCode = adError.getCode();
                String errorMessage;
                switch (errorCode) {
                    // Internal error.
                    case 0:
                        errorMessage = "Something happened internally.";
                        break;
                    // Invalid request.
                    case 1:
                        errorMessage = "The rewarded ad has already been shown.";
                        break;
                    // Network Error.
                    case 2:
                        errorMessage ="The ad has not been successfully loaded.";
                        break;
                    // No fill.
                    case 3:
                        errorMessage = "The ad can not be shown when the app is not in foreground.";
                        break;
                    default:
                        errorMessage = "There was an unknown error.";
                }

                OnRewardedVideoLoadFailedNative(rewardedVideoAdInstance, errorMessage);
            }
        };

        String keywords = Ivory_Java.Instance.Debug.GetDebugKeywords();
        AdRequest adRequest;

        if (!keywords.isEmpty())
        {
            adRequest = new AdRequest.Builder().addKeyword(keywords).build();
        }
        else
        {
            adRequest = new AdRequest.Builder().build();
        }
        rewardedVideoAd.loadAd(adRequest, adLoadCallback);

        // Always returns true; the result of the load arrives only through the callbacks.
        return true;
    }

    @Override
    public boolean ShowRewardedVideo(@NonNull Object adRef)
    {
        RewardedVideoAdInstance rewardedVideoAdInstance = (RewardedVideoAdInstance) adRef;
        // The check and the show both use the RewardedAd current at this moment. If it is not
        // loaded, false is returned and no callback fires.
        if (rewardedVideoAdInstance.rewardedAd.isLoaded())
        {
            Activity activity = PlatformHelper.Instance.GetActivity();
            // A fresh callback is built for each show, so reward and close events are tied to this
            // wrapper.
            RewardedAdCallback adCallback = new RewardedAdCallback()
            {
                @Override
                public void onRewardedAdOpened()
                {
                    OnRewardedVideoWillShowNative(rewardedVideoAdInstance);
                    OnRewardedVideoShownNative(rewardedVideoAdInstance);
                }

                @Override
                public void onRewardedAdClosed()
                {
                    OnRewardedVideoWillHideNative(rewardedVideoAdInstance);
                    OnRewardedVideoHiddenNative(rewardedVideoAdInstance);
                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward)
                {
                    try
                    {
                        // The reward is passed on as a JSON string. For example, type "coins" with
                        // amount 10 becomes {"type":"coins","amount":10}. If building it fails,
                        // the error is printed and no reward notification is sent.
                        JSONObject rewardObj = new JSONObject();
                        rewardObj.put("type", reward.getType());
                        rewardObj.put("amount", reward.getAmount());

                        OnRewardedVideoRewardedNative(rewardedVideoAdInstance, rewardObj.toString());
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError)
                {
                    int errorCode = adError.getCode();
                    String errorMessage;
                    // Show-failure codes 0 to 3 map to the fixed texts below, and any other code
                    // gives the unknown-error text. The result is reported as a play failure.
                    switch (errorCode) {
                        // Internal error.
                        case 0:
                            errorMessage = "Something happened internally.";
                            break;
                        // Ad reused.
                        case 1:
                            errorMessage = "The rewarded ad has already been shown.";
                            break;
                        // Ad not ready.
                        case 2:
                            errorMessage = "The ad has not been successfully loaded.";
                            break;
                        // App not in foreground.
                        case 3:
                            errorMessage = "The ad can not be shown when the app is not in foreground.";
                            break;
                        default:
                            errorMessage = "There was an unknown error.";
                    }
                    OnRewardedVideoPlayFailedNative(rewardedVideoAdInstance, errorMessage);
                }
            };
            rewardedVideoAdInstance.rewardedAd.show(activity, adCallback);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean IsRewardedVideoLoaded(@NonNull Object adRef)
    {
        RewardedVideoAdInstance rewardedVideoAdInstance = (RewardedVideoAdInstance) adRef;
        return rewardedVideoAdInstance.rewardedAd.isLoaded();
    }

    @Override
    public void UnloadRewardedVideo(@NonNull Object adRef)
    {
    }

    public void ShowMediationTestSuite()
    {
        // Like FinishSDKInitialization, this uses the current platform activity and does nothing
        // if there is none or it is finishing.
        final Activity activity = PlatformHelper.Instance.GetActivity();
        if (activity != null && !activity.isFinishing())
        {
            // The test suite is launched on the UI thread, since this method may be called from
            // any thread.
            activity.runOnUiThread(() -> MediationTestSuite.launch(activity));
        }
    }
}
