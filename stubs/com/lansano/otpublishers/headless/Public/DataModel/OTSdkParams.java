/*
 * Stand-in for the consent SDK's start parameters (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/** A country and region to use in place of the detected ones, and a profile to sync. */
public final class OTSdkParams {

    public final String otCountryCode;
    public final String otRegionCode;
    public final OTProfileSyncParams profileSyncParams;

    private OTSdkParams(SdkParamsBuilder builder) {
        otCountryCode = builder.otCountryCode;
        otRegionCode = builder.otRegionCode;
        profileSyncParams = builder.profileSyncParams;
    }

    public static final class SdkParamsBuilder {
        private String otCountryCode;
        private String otRegionCode;
        private OTProfileSyncParams profileSyncParams;

        public static SdkParamsBuilder newInstance() {
            return new SdkParamsBuilder();
        }

        public SdkParamsBuilder setOTCountryCode(String countryCode) {
            otCountryCode = countryCode;
            return this;
        }

        public SdkParamsBuilder setOTRegionCode(String regionCode) {
            otRegionCode = regionCode;
            return this;
        }

        public SdkParamsBuilder setProfileSyncParams(OTProfileSyncParams params) {
            profileSyncParams = params;
            return this;
        }

        public OTSdkParams build() {
            return new OTSdkParams(this);
        }
    }
}
