package com.nornetia.util.billing;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.LOGI;
import static com.nornetia.util.LogUtils.makeLogTag;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingFlowParams.SubscriptionUpdateParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nornetia.model.user.User;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;

import java.util.List;

/**
 * Handles the billing client connection, billing flow processes and item purchasing.
 *
 */
public abstract class BaseBillingManager implements PurchasesUpdatedListener {

    /**
     * Debug tag, for logging
     */
    protected static final String TAG = makeLogTag(BaseBillingManager.class);

    /**
     * Kept for the lifetime of the manager; the purchase flow is launched on it and toasts are
     * shown on it.
     */
    private final Activity mActivity;
    protected Activity getActivity() { return mActivity; }

    // The Billing Client, used to access Google Play Billing
    private BillingClient mBillingClient;

    /**
     * True only after a setup that returned OK, and false again on disconnect. While false,
     * executeServiceRequest() reconnects before running a request.
     */
    private boolean mIsServiceConnected;
    private BillingUpdatesListener mBillingUpdatesListener;

    /**
     * Every callback can run from a billing library callback, not from the caller's own thread of
     * control.
     */
    protected interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onBillingClientSetupFailed(int resultCode);
        void onConsumeFinished(String token, final BillingResult result);
        void onPurchasesUpdated(List<Purchase> purchases);
        void onPurchasesUpdatedFailed(int resultCode);
    }

    /**
     * Start the connection to the billing service. This does not block the callee.
     * The specified listener will be called when setup completes or fails.
     *
     * @param listener The listener to notify when the setup process is complete.
     */
    protected void startService(final BillingUpdatesListener listener) {
        mBillingUpdatesListener = listener;
        // The connection attempt starts even when the check below fails. A listener can then get
        // onBillingClientSetupFailed() right away and a second setup result later.
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
                LOGD(TAG, "Setup successful. Querying inventory.");
            }
        });

        // SERVICE_UNAVAILABLE is sent whenever Play Services is missing, whatever the billing
        // connection later reports.
        if (!HelpUtils.isGooglePlayServicesAvailable(getActivity())) {
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onBillingClientSetupFailed(BillingResponseCode.SERVICE_UNAVAILABLE);
            }
        }
    }

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Results coming straight from the billing flow are marked true. Only the log line uses
        // this flag.
        onPurchasesUpdated(billingResult.getResponseCode(), purchases, true);
    }

    /**
     * Set by a subclass just before a purchase query and cleared whenever a purchase result is
     * handled. resume() re-queries only while it is non-empty, so a result missed while the app
     * was in the background is still picked up.
     */
    protected String mCurrentSkuType;

    /**
     * Handles the purchase
     * @param resultCode value from onPurchasesUpdated call
     * @param purchases value from onPurchasesUpdated call
     * @param fromBillingCallback true if this method has been triggered from {@link PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, List)}
     *
     *                             otherwise it has been triggered from {@link #resume()}
     */
    private void onPurchasesUpdated(@BillingResponseCode int resultCode, @Nullable List<Purchase> purchases,
                                    boolean fromBillingCallback) {
        // Cleared first so a later resume() does not query and report the same purchase again.
        mCurrentSkuType = null;
        CrashlyticsUtils.log(TAG, "onPurchasesUpdated() fromBillingCallback="+fromBillingCallback
                +" responseCode="+resultCode
                +" purchases="+(purchases != null ? purchases.size() : "-")
                +" callback mBillingUpdatesListener="+(mBillingUpdatesListener != null ? ("valid") : ("null")));
        if (resultCode == BillingResponseCode.OK) {
            if (mBillingUpdatesListener != null) {
                // On OK the list is passed through as is, and it may be null or empty; the
                // listener must handle both.
                mBillingUpdatesListener.onPurchasesUpdated(purchases);
            }
        } else if (resultCode == BillingResponseCode.USER_CANCELED) {
            // A cancelled flow is still reported as a failure; it is only logged at info level
            // instead of error.
            LOGI(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            if (HelpUtils.isDevVersion()) {
                ToastWrapper.showToast(getActivity(), "onPurchasesUpdated() failed resultCode: "+resultCode);
            }
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdatedFailed(resultCode);
            }
        } else {
            LOGE(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            if (mBillingUpdatesListener != null) {
                mBillingUpdatesListener.onPurchasesUpdatedFailed(resultCode);
            }
        }
    }

    public BaseBillingManager(final Activity activity) {
        LOGD(TAG, "Creating Billing client." );
        this.mActivity = activity;
        // Purchase results from every flow on this client come back to this object through
        // setListener(this). The connection is not opened here; it starts in startService().
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        LOGD(TAG, "Starting setup.");
    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it will be
     * suspended until the user responds to the flow.
     * @param oldPurchaseToken purchase token of the item that the user is upgrading or downgrading
     *                         from. This parameter is only used on subscription upgrade or
     *                         downgrade. It should be null when purchasing a new subscription
     *                         or purchasing an in-app product.
     */
    public void initiatePurchaseFlow(final String itemType, final SkuDetails skuDetails, final String oldPurchaseToken) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                LOGD(TAG, "Launching in-app purchase flow.");
                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                // A null or empty token means a new purchase. A non-empty token turns the flow
                // into a subscription change, with time proration.
                if (!TextUtils.isEmpty(oldPurchaseToken)) {
                    SubscriptionUpdateParams.Builder subscriptionParamsBuilder = SubscriptionUpdateParams.newBuilder();
                    subscriptionParamsBuilder.setOldPurchaseToken(oldPurchaseToken);
                    subscriptionParamsBuilder.setSubscriptionReplacementMode(
                            SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION);
                    builder.setSubscriptionUpdateParams(subscriptionParamsBuilder.build());
                }
                // The logged user's numeric id is sent as its decimal string, e.g. id 42 becomes
                // "42".
                builder.setObfuscatedAccountId(Long.toString(User.getLoggedUser().id)).setSkuDetails(skuDetails);
                mBillingClient.launchBillingFlow(mActivity, builder.build());
            }
        };

        // Runs now if connected, otherwise after a successful reconnect. If the reconnect fails,
        // the flow is never launched and only onBillingClientSetupFailed() is called.
        executeServiceRequest(purchaseFlowRequest);
    }

    /** Clean up billing client. */
    public void destroy() {
        LOGD(TAG, "Destroying the manager.");
        // The client is set to null only when it was ready. resume() checks for null, so after
        // this it does nothing.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /** Re-query the purchases of the pending SKU type when coming back to the app */
    public void resume() {
        LOGD(TAG, "Resume the manager");
        // Runs only while a purchase of this type is outstanding, that is, while no result has
        // cleared mCurrentSkuType yet.
        if (mBillingClient != null && !TextUtils.isEmpty(mCurrentSkuType)) {
            mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(mCurrentSkuType).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> purchases) {
                            // Cleared before dispatch so a repeated resume() cannot deliver the
                            // same list twice.
                            mCurrentSkuType = null;
                            onPurchasesUpdated(billingResult.getResponseCode(), purchases, false);
                        }
                    });
        }
    }

    /** Query Sku details. */
    protected void querySkuDetailsAsync(final String itemType, final List<String> skuList, final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(skuList).setType(itemType);
                // Querying sku details
                mBillingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                    // Implement the API to receive a callback on sku details request finished.
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // A null listener silently drops the details response.
                        if (listener != null) {
                            listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryRequest);
    }

    /** Consume purchase */
    public void consumeAsync(final String purchaseToken) {
        // When the purchase is consumed, the updates listener is notified
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                if (mBillingUpdatesListener != null) {
                    mBillingUpdatesListener.onConsumeFinished(purchaseToken, billingResult);
                }
            }
        };
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        executeServiceRequest(consumeRequest);
    }

    /**
     * Starts up BillingClient setup process asynchronously.
     * You will be notified through the {@link BillingClientStateListener} listener when the setup process is complete.
     * @param executeOnSuccess this runnable will be executed once the connection to the billing service has been established successfully.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        // Each call registers a new state listener. Every reconnect from executeServiceRequest()
        // carries its own pending request.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                mIsServiceConnected = false;
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                LOGD(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());

                // On any non-OK code the pending runnable is dropped, not retried.
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                } else {
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onBillingClientSetupFailed(billingResult.getResponseCode());
                    }
                }
            }
        });
    }

    /** Execute request method */
    private void executeServiceRequest(Runnable runnable) {
        // Runs synchronously on the caller's thread when already connected.
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect to it
            startServiceConnection(runnable);
        }
    }

}
