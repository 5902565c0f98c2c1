/*
 * Asks Amazon Publisher Services for an interstitial bid on one slot UUID, then hands off to the
 * MoPub load. On success the response's MoPub keywords are passed to the inherited SetKeywords; on
 * failure an empty string is passed. Either way LoadMoPubAdView is called next, so the MoPub
 * request goes out whatever the bid outcome.
 */
package com.torverel.ivorysdk.mopub;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.mopub.mobileads.MoPubInterstitial;

class APSMoPubInterstitialBidderHelper extends MoPubInterstitialBidderHelper implements DTBAdCallback {

    private final String _slotUUID;

    APSMoPubInterstitialBidderHelper(MoPubInterstitial interstitial, String slotUUID) {
        super(interstitial);
        this._slotUUID = slotUUID;
    }

    @Override
    public final void LoadBidderAd() {
        DTBAdRequest loader = new DTBAdRequest();
        // The request uses the interstitial size type, which carries only the slot UUID and no
        // width or height.
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(this._slotUUID));
        loader.loadAd(this);
    }

    @Override
    public final void onFailure(@NonNull AdError adError) {
        SetKeywords("");
        LoadMoPubAdView();
    }

    @Override
    public final void onSuccess(@NonNull DTBAdResponse response) {
        SetKeywords(response.getMoPubKeywords());
        LoadMoPubAdView();
    }

    @NonNull
    @Override
    protected final String GetDebugKeywordsName() {
        return "AmazonPublisherServices";
    }
}
