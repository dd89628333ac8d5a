// Stand-in for the Play Billing library's SkuDetailsParams, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** The product ids and the product type ({@link BillingClient.SkuType}) of a details query. */
public final class SkuDetailsParams {
    private final String mSkuType;
    private final List<String> mSkusList;

    private SkuDetailsParams(String skuType, List<String> skusList) {
        mSkuType = skuType;
        mSkusList = skusList;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    String getSkuType() {
        return mSkuType;
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    public static final class Builder {
        private String mSkuType;
        private List<String> mSkusList;

        private Builder() {
        }

        @NonNull
        public Builder setSkusList(@NonNull List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        @NonNull
        public Builder setType(@NonNull @BillingClient.SkuType String type) {
            mSkuType = type;
            return this;
        }

        /** @throws IllegalArgumentException when the type or the product ids were not set */
        @NonNull
        public SkuDetailsParams build() {
            if (mSkuType == null || mSkusList == null) {
                throw new IllegalArgumentException("SKU type and SKU list must be set");
            }
            return new SkuDetailsParams(mSkuType, mSkusList);
        }
    }
}
