// Stand-in for the Play Billing library's BillingResult, written for this project (see
// BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Outcome of a billing call: a {@link BillingClient.BillingResponseCode} and a debug message. */
public final class BillingResult {
    private final int mResponseCode;
    private final String mDebugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @BillingClient.BillingResponseCode
    public int getResponseCode() {
        return mResponseCode;
    }

    @NonNull
    public String getDebugMessage() {
        return mDebugMessage;
    }

    @NonNull
    @Override
    public String toString() {
        return "BillingResult{code=" + mResponseCode + ", message=" + mDebugMessage + "}";
    }

    public static final class Builder {
        private int mResponseCode;
        private String mDebugMessage = "";

        private Builder() {
        }

        @NonNull
        public Builder setResponseCode(@BillingClient.BillingResponseCode int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        @NonNull
        public Builder setDebugMessage(@NonNull String debugMessage) {
            mDebugMessage = debugMessage;
            return this;
        }

        @NonNull
        public BillingResult build() {
            return new BillingResult(mResponseCode, mDebugMessage);
        }
    }
}
