// Stand-in for the Play Billing library's QueryPurchasesParams, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Names the product type ({@link BillingClient.SkuType}) whose purchases a query returns. */
public final class QueryPurchasesParams {
    private final String mProductType;

    private QueryPurchasesParams(String productType) {
        mProductType = productType;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    String getProductType() {
        return mProductType;
    }

    public static final class Builder {
        private String mProductType;

        private Builder() {
        }

        @NonNull
        public Builder setProductType(@NonNull @BillingClient.SkuType String productType) {
            mProductType = productType;
            return this;
        }

        /** @throws IllegalArgumentException when no product type was set */
        @NonNull
        public QueryPurchasesParams build() {
            if (mProductType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new QueryPurchasesParams(mProductType);
        }
    }
}
