// Stand-in for the Play Billing library's ConsumeParams, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Names the purchase, by its token, that {@link BillingClient#consumeAsync} consumes. */
public final class ConsumeParams {
    private final String mPurchaseToken;

    private ConsumeParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /** @throws IllegalArgumentException when no token was set */
        @NonNull
        public ConsumeParams build() {
            if (mPurchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new ConsumeParams(mPurchaseToken);
        }
    }
}
