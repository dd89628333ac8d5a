// Stand-in for the Play Billing library's BillingClientStateListener, written for this project
// (see BillingClient).
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/** Told when a {@link BillingClient} connection is set up, and when it is lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    /**
     * The stub BillingClient never calls this. The Play Billing library calls it when the service
     * connection drops.
     */
    void onBillingServiceDisconnected();
}
