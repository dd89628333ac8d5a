// Stand-in for the Play Billing library's PurchasesUpdatedListener, written for this project
// (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Told how each purchase flow launched by {@link BillingClient#launchBillingFlow} ended. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases);
}
