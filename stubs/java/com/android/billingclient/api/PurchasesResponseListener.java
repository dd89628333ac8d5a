// Stand-in for the Play Billing library's PurchasesResponseListener, written for this project
// (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/** Told the purchases that {@link BillingClient#queryPurchasesAsync} found. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);
}
