// Stand-in for the Play Billing library's SkuDetailsResponseListener, written for this project
// (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Told the product details that {@link BillingClient#querySkuDetailsAsync} found. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
