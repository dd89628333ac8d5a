// Stand-in for the Play Billing library's BillingFlowParams, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * What a purchase flow sells: the product, the buyer's account id, and, for a subscription change,
 * the purchase it replaces.
 */
public final class BillingFlowParams {
    private final SkuDetails mSkuDetails;
    /**
     * The account id is stored but the stub BillingClient never reads it.
     */
    private final String mObfuscatedAccountId;
    private final SubscriptionUpdateParams mSubscriptionUpdateParams;

    private BillingFlowParams(Builder builder) {
        mSkuDetails = builder.mSkuDetails;
        mObfuscatedAccountId = builder.mObfuscatedAccountId;
        mSubscriptionUpdateParams = builder.mSubscriptionUpdateParams;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    String getObfuscatedAccountId() {
        return mObfuscatedAccountId;
    }

    SubscriptionUpdateParams getSubscriptionUpdateParams() {
        return mSubscriptionUpdateParams;
    }

    public static final class Builder {
        private SkuDetails mSkuDetails;
        private String mObfuscatedAccountId;
        private SubscriptionUpdateParams mSubscriptionUpdateParams;

        private Builder() {
        }

        @NonNull
        public Builder setSkuDetails(@NonNull SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        @NonNull
        public Builder setObfuscatedAccountId(@NonNull String obfuscatedAccountId) {
            mObfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        @NonNull
        public Builder setSubscriptionUpdateParams(@NonNull SubscriptionUpdateParams params) {
            mSubscriptionUpdateParams = params;
            return this;
        }

        /** @throws IllegalArgumentException when no product was set */
        @NonNull
        public BillingFlowParams build() {
            if (mSkuDetails == null) {
                throw new IllegalArgumentException("SkuDetails must be set");
            }
            return new BillingFlowParams(this);
        }
    }

    /** The subscription that a subscription purchase replaces, and how the change is charged. */
    public static final class SubscriptionUpdateParams {
        private final String mOldPurchaseToken;
        private final int mReplacementMode;

        private SubscriptionUpdateParams(String oldPurchaseToken, int replacementMode) {
            mOldPurchaseToken = oldPurchaseToken;
            mReplacementMode = replacementMode;
        }

        @NonNull
        public static Builder newBuilder() {
            return new Builder();
        }

        String getOldPurchaseToken() {
            return mOldPurchaseToken;
        }

        int getReplacementMode() {
            return mReplacementMode;
        }

        /** How the remaining time of the replaced subscription is accounted for. */
        public @interface ReplacementMode {
            /** The remaining time of the old subscription is credited to the new one. */
            int WITH_TIME_PRORATION = 1;
        }

        public static final class Builder {
            private String mOldPurchaseToken;
            /**
             * The replacement mode has no effect in the stub BillingClient, which drops the old
             * purchase whatever the mode. In Play Billing the mode decides how the change is
             * charged.
             */
            private int mReplacementMode = ReplacementMode.WITH_TIME_PRORATION;

            private Builder() {
            }

            @NonNull
            public Builder setOldPurchaseToken(@NonNull String purchaseToken) {
                mOldPurchaseToken = purchaseToken;
                return this;
            }

            @NonNull
            public Builder setSubscriptionReplacementMode(@ReplacementMode int replacementMode) {
                mReplacementMode = replacementMode;
                return this;
            }

            /** @throws IllegalArgumentException when no old purchase token was set */
            @NonNull
            public SubscriptionUpdateParams build() {
                if (mOldPurchaseToken == null) {
                    throw new IllegalArgumentException("Old purchase token must be set");
                }
                return new SubscriptionUpdateParams(mOldPurchaseToken, mReplacementMode);
            }
        }
    }
}
