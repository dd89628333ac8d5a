// Stand-in for the Play Billing library's BillingClient, written for this project. No store is
// reachable here, so the client answers unpaid: it connects, offers no products, finds no
// purchases, and every purchase flow ends as cancelled by the user. Only a test can put products
// and purchases in (addTestSkuDetails, addTestPurchase); a flow for a product with a test purchase
// then ends with that purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Connection to the billing service. Results are delivered on the main thread, after the call
 * returns, as the billing service does.
 */
public final class BillingClient {
    /** Response codes of the billing calls. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product types. */
    public @interface SkuType {
        /** One-time products. */
        String INAPP = "inapp";
        /** Subscriptions. */
        String SUBS = "subs";
    }

    private static final Object sLock = new Object();
    /** Products offered, put in by tests only. */
    private static final List<SkuDetails> sTestSkuDetails = new ArrayList<>();
    /** Purchases made by the user, by product type, put in by tests only. */
    private static final List<OwnedPurchase> sTestPurchases = new ArrayList<>();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mPurchasesUpdatedListener;
    private boolean mReady;

    /**
     * Unlike the Play Billing library, this client never calls onBillingServiceDisconnected, so a
     * connection is never lost.
     */
    private BillingClient(PurchasesUpdatedListener listener) {
        mPurchasesUpdatedListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        // The context is ignored here. The Play Billing library binds to the Play Store service
        // through it.
        return new Builder();
    }

    /** Offers a product to every client, as if the store listed it. For tests only. */
    @VisibleForTesting
    public static void addTestSkuDetails(@NonNull SkuDetails skuDetails) {
        synchronized (sLock) {
            sTestSkuDetails.add(skuDetails);
        }
    }

    /**
     * Records a purchase of the given product type, as if the user had paid for it: purchase
     * queries return it, and a purchase flow for one of its products ends with it. For tests only.
     */
    @VisibleForTesting
    public static void addTestPurchase(@NonNull @SkuType String productType, @NonNull Purchase purchase) {
        synchronized (sLock) {
            sTestPurchases.add(new OwnedPurchase(productType, purchase));
        }
    }

    /** Removes every test product and purchase, back to unpaid. For tests only. */
    @VisibleForTesting
    public static void clearTestData() {
        synchronized (sLock) {
            sTestSkuDetails.clear();
            sTestPurchases.clear();
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public void startConnection(@NonNull final BillingClientStateListener listener) {
        // Ready is set at once, before the setup callback runs. The Play Billing library is ready
        // only once the service has connected.
        mReady = true;
        deliver(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Runs the purchase flow for the product of the params. The flow ends, through the client's
     * PurchasesUpdatedListener, with the test purchase of that product if there is one (replacing
     * the subscription named by the params' SubscriptionUpdateParams), and else as cancelled by the
     * user, with no purchase.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        // The activity is not used and no purchase screen is shown, unlike the Play Billing
        // library, which shows the Play purchase screen over it.
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
        }
        final String sku = params.getSkuDetails().getSku();
        Purchase bought = null;
        synchronized (sLock) {
            for (OwnedPurchase owned : sTestPurchases) {
                if (owned.mPurchase.getSkus().contains(sku)) {
                    bought = owned.mPurchase;
                    break;
                }
            }
            final BillingFlowParams.SubscriptionUpdateParams update = params.getSubscriptionUpdateParams();
            if (bought != null && update != null) {
                removePurchase(update.getOldPurchaseToken());
            }
        }
        final BillingResult flowResult;
        final List<Purchase> purchases;
        if (bought != null) {
            flowResult = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(bought);
        } else {
            flowResult = result(BillingResponseCode.USER_CANCELED, "No purchase was made");
            purchases = null;
        }
        deliver(() -> mPurchasesUpdatedListener.onPurchasesUpdated(flowResult, purchases));
        return result(BillingResponseCode.OK, "");
    }

    /** Answers with the offered products among those asked for, of the asked type. */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull final SkuDetailsResponseListener listener) {
        if (!mReady) {
            deliver(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected"), null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (sLock) {
            for (SkuDetails details : sTestSkuDetails) {
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            }
        }
        deliver(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Answers with the purchases of the asked product type. */
    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull final PurchasesResponseListener listener) {
        if (!mReady) {
            deliver(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected"), new ArrayList<>()));
            return;
        }
        final List<Purchase> found = new ArrayList<>();
        synchronized (sLock) {
            for (OwnedPurchase owned : sTestPurchases) {
                if (owned.mProductType.equals(params.getProductType())) {
                    found.add(owned.mPurchase);
                }
            }
        }
        deliver(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Consumes the purchase with the params' token, which is then no longer owned. */
    public void consumeAsync(@NonNull ConsumeParams params, @NonNull final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult consumeResult;
        if (!mReady) {
            consumeResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected");
        } else {
            final boolean removed;
            synchronized (sLock) {
                removed = removePurchase(token);
            }
            consumeResult = removed ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token");
        }
        deliver(() -> listener.onConsumeResponse(consumeResult, token));
    }

    /** Caller holds sLock. */
    private static boolean removePurchase(@Nullable String purchaseToken) {
        for (int i = 0; i < sTestPurchases.size(); i++) {
            if (sTestPurchases.get(i).mPurchase.getPurchaseToken().equals(purchaseToken)) {
                sTestPurchases.remove(i);
                return true;
            }
        }
        return false;
    }

    private void deliver(Runnable callback) {
        mMainHandler.post(callback);
    }

    private static BillingResult result(int responseCode, String message) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(message).build();
    }

    private static final class OwnedPurchase {
        final String mProductType;
        final Purchase mPurchase;

        OwnedPurchase(String productType, Purchase purchase) {
            mProductType = productType;
            mPurchase = purchase;
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        /** Pending purchases are always allowed here; kept for the call's form. */
        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /** @throws IllegalArgumentException when no PurchasesUpdatedListener was set */
        @NonNull
        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("A PurchasesUpdatedListener must be set");
            }
            return new BillingClient(mListener);
        }
    }
}
