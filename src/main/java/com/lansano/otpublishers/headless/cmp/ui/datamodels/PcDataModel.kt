package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.PcDataConfig

/**
 * The Preference Center's general data and its styled configuration.
 */
class PcDataModel(
    val useRTL: Boolean,
    val isIab2v2: Boolean,
    val consentText: String,
    val legitInterestText: String,
    val illustrationsTitleText: String,
    val allowAllConsentText: String,
    val sdkLevelOptOutShow: Boolean,
    val sdkListLabel: String,
    val buttonBorderShow: Boolean,
    val showOTLogo: Boolean,
    var pcDataConfig: PcDataConfig,
)
