// Stand-in for the Play Billing library's ConsumeResponseListener, written for this project
// (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Told the result of {@link BillingClient#consumeAsync(ConsumeParams, ConsumeResponseListener)}. */
public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
