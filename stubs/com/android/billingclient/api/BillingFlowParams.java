/*
 * Stand-in for Google Play Billing's client API (Google Play's billing service can't run here).
 * What a purchase flow is asked to buy.
 */
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    /**
     * These values are public fields here; the real class exposes no such fields.
     */
    public final List<ProductDetailsParams> productDetailsParamsList;
    public final SubscriptionUpdateParams subscriptionUpdateParams;
    public final boolean isOfferPersonalized;
    public final String obfuscatedAccountId;
    public final String obfuscatedProfileId;

    private BillingFlowParams(Builder builder) {
        productDetailsParamsList = builder.productDetailsParamsList;
        subscriptionUpdateParams = builder.subscriptionUpdateParams;
        isOfferPersonalized = builder.isOfferPersonalized;
        obfuscatedAccountId = builder.obfuscatedAccountId;
        obfuscatedProfileId = builder.obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<ProductDetailsParams> productDetailsParamsList;
        private SubscriptionUpdateParams subscriptionUpdateParams;
        private boolean isOfferPersonalized;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            this.productDetailsParamsList = productDetailsParamsList;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams subscriptionUpdateParams) {
            this.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public Builder setIsOfferPersonalized(boolean isOfferPersonalized) {
            this.isOfferPersonalized = isOfferPersonalized;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Any list builds here, even a null or empty one, while the real builder throws
         * IllegalArgumentException when no product details are given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }

    public static final class ProductDetailsParams {
        public final ProductDetails productDetails;
        public final String offerToken;

        private ProductDetailsParams(ProductDetails productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private ProductDetails productDetails;
            private String offerToken;

            public Builder setProductDetails(ProductDetails productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * A missing ProductDetails still builds here, while the real builder rejects it.
             */
            public ProductDetailsParams build() {
                return new ProductDetailsParams(productDetails, offerToken);
            }
        }
    }

    /** Replaces the subscription bought with oldPurchaseToken. */
    public static final class SubscriptionUpdateParams {
        public final String oldPurchaseToken;
        public final String originalExternalTransactionId;
        public final int replacementMode;

        private SubscriptionUpdateParams(Builder builder) {
            oldPurchaseToken = builder.oldPurchaseToken;
            originalExternalTransactionId = builder.originalExternalTransactionId;
            replacementMode = builder.replacementMode;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * Only the unknown mode is defined here; the real class also defines the other replacement
         * modes.
         */
        public static final class ReplacementMode {
            public static final int UNKNOWN_REPLACEMENT_MODE = 0;
        }

        public static final class Builder {
            private String oldPurchaseToken;
            private int replacementMode;
            private String originalExternalTransactionId;

            public Builder setOldPurchaseToken(String oldPurchaseToken) {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public Builder setOriginalExternalTransactionId(String originalExternalTransactionId) {
                this.originalExternalTransactionId = originalExternalTransactionId;
                return this;
            }

            public Builder setSubscriptionReplacementMode(int replacementMode) {
                this.replacementMode = replacementMode;
                return this;
            }

            /**
             * Builds with neither an old purchase token nor an external transaction id, which the
             * real builder rejects.
             */
            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(this);
            }
        }
    }
}
