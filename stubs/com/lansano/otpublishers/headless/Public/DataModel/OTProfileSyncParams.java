/*
 * Stand-in for the consent SDK's profile sync parameters (the SDK is not rebuilt here; its servers can't be
 * reached).
 */
package com.lansano.otpublishers.headless.Public.DataModel;

/** Syncs the consent profile of a user, given an auth token for it. */
public final class OTProfileSyncParams {

    public final String syncProfile;
    public final String syncProfileAuth;
    public final String identifier;

    private OTProfileSyncParams(OTProfileSyncParamsBuilder builder) {
        syncProfile = builder.syncProfile;
        syncProfileAuth = builder.syncProfileAuth;
        identifier = builder.identifier;
    }

    public static final class OTProfileSyncParamsBuilder {
        private String syncProfile;
        private String syncProfileAuth;
        private String identifier;

        public static OTProfileSyncParamsBuilder newInstance() {
            return new OTProfileSyncParamsBuilder();
        }

        public OTProfileSyncParamsBuilder setSyncProfile(String syncProfile) {
            this.syncProfile = syncProfile;
            return this;
        }

        public OTProfileSyncParamsBuilder setSyncProfileAuth(String syncProfileAuth) {
            this.syncProfileAuth = syncProfileAuth;
            return this;
        }

        public OTProfileSyncParamsBuilder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public OTProfileSyncParams build() {
            return new OTProfileSyncParams(this);
        }
    }
}
