/*
 * Adapts the base billing manager's callbacks into a simpler BillingProcessListener for a screen.
 * The constructor starts the billing connection and registers a private BillingUpdatesListener
 * that receives setup, purchase and consume results. getSkuDetails fetches subscription details
 * for a list of SKUs. purchaseInApp and purchaseSubscription look up one SKU's details and then
 * launch Play's purchase flow. Purchase results come back through onPurchasesUpdated, which queues
 * a server-side PurchaseJob for each purchase with a SKU. mCurrentSkuType, set before each
 * purchase, lets the base class's resume re-query purchases of that type.
 */
package com.nornetia.util.billing;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.util.PurchaseJob;
import com.nornetia.model.user.User;
import com.nornetia.ui.widget.ToastWrapper;
import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the billing flow processes and item purchasing.
 *
 */
public class BillingManager extends BaseBillingManager {

    /**
     * Passed unchanged into every PurchaseJob.purchase call made by this manager.
     */
    private final long mUniqueId;
    /**
     * May be null; every call site checks it before calling.
     */
    private final BillingProcessListener mBillingProcessListener;

    /**
     * Setup success and failure both arrive through onBillingClientSetupFinished, told apart by
     * the boolean and the response code.
     */
    public interface BillingProcessListener {
        void onBillingClientSetupFinished(boolean mIsServiceConnected, int responseCode);
        void onGetSkuDetails(@Nullable List<SkuDetails> skuDetails);
        void onPurchasesUpdatedSuccessful();
        void onPurchasesUpdatedFailed(int responseCode);
    }

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    private final BillingUpdatesListener mBillingUpdatesListener = new BillingUpdatesListener() {
        @Override
        public void onBillingClientSetupFinished() {
            // The base class runs this only after startConnection reports OK during startService,
            // so it always reports true with OK.
            LOGD(TAG, "onBillingClientSetupFinished() successful");
            if (mBillingProcessListener != null) {
                mBillingProcessListener.onBillingClientSetupFinished(true, BillingResponseCode.OK);
            }
        }

        @Override
        public void onBillingClientSetupFailed(int resultCode) {
            // Called when the connection result is not OK, and also synchronously from
            // startService when Google Play services are unavailable. A failed reconnect before a
            // query or purchase lands here too, and that request's runnable is not run.
            LOGD(TAG, "onBillingClientSetupFailed()");
            if (mBillingProcessListener != null) {
                mBillingProcessListener.onBillingClientSetupFinished(false, resultCode);
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Each purchase with a SKU is sent to the server for authorization and acknowledgement.
            boolean hasSuccessfulPurchase = false;
            // The base class calls this only for an OK response, but the list may still be null or
            // empty.
            if (purchases != null && purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // It's possible to return multiple sku-s, but we will validate the first one
                    ArrayList<String> skus = purchase.getSkus();
                    // Purchases without SKUs are skipped, and only the first SKU is used. For
                    // example, if the first purchase has SKUs a and b and the second has none, one
                    // job for a is queued and success is reported once.
                    if (skus.size() > 0) {
                        LOGD(TAG, "onPurchasesUpdated() successful SKU#" + skus.get(0) + ". Now check server authorization and acknowledge...");
                        hasSuccessfulPurchase = true;
                        MyApplication.getInstance().getJobManager().addJobInBackground(
                                PurchaseJob.purchase(mUniqueId, purchase.getOriginalJson(), purchase.getSignature(), skus.get(0), purchase.getPurchaseToken()));
                    }
                }
                // Success is reported once, however many jobs were queued, and before those
                // background jobs finish.
                if (hasSuccessfulPurchase && mBillingProcessListener != null) {
                    mBillingProcessListener.onPurchasesUpdatedSuccessful();
                }
            }
            // Covers a null list, an empty list, and a list where no purchase has a SKU; all three
            // report the fixed code -1.
            if (!hasSuccessfulPurchase) {
                LOGE(TAG, "onPurchasesUpdated() failed (not found) SKU");
                if (HelpUtils.isDevVersion()) {
                    ToastWrapper.showToast(getActivity(), "onPurchasesUpdated() failed (not found) SKU");
                }
                CrashlyticsUtils.log(TAG, "onPurchasesUpdated() failed purchases="+(purchases == null ? "null" : "not null")
                        +" size="+(purchases != null ? purchases.size() : "-")
                        +" user logged ID="+User.getLoggedUser().id);
                if (mBillingProcessListener != null) {
                    mBillingProcessListener.onPurchasesUpdatedFailed(-1);
                }
            }
        }

        @Override
        public void onPurchasesUpdatedFailed(int resultCode) {
            // Reached for USER_CANCELED and for every other non-OK code. For a cancel in dev
            // builds, the base class also shows its own toast first.
            LOGE(TAG, "onPurchasesUpdated() failed (not found) SKU");
            if (HelpUtils.isDevVersion()) {
                ToastWrapper.showToast(getActivity(), "onPurchasesUpdated() failed (not found) SKU");
            }
            if (mBillingProcessListener != null) {
                mBillingProcessListener.onPurchasesUpdatedFailed(resultCode);
            }
            // The listener hears about cancels, but only other codes are logged to Crashlytics.
            if (resultCode != BillingResponseCode.USER_CANCELED) {
                CrashlyticsUtils.log(TAG, "onPurchasesUpdatedFailed() resultCode="+resultCode+" user logged ID="+User.getLoggedUser().id);
            }
        }

        @Override
        public void onConsumeFinished(String token, final BillingResult result) {
            // Consume results are only logged and never forwarded to mBillingProcessListener.
            if (result.getResponseCode() == BillingResponseCode.OK) {
                LOGD(TAG, "onConsumeFinished() successful");
            } else {
                LOGE(TAG, "onConsumeFinished() failed (code="+result.getResponseCode()+")");
                if (HelpUtils.isDevVersion()) {
                    ToastWrapper.showToast(getActivity(), "onConsumeFinished() failed (code="+result.getResponseCode()+")");
                }
            }
        }
    };

    public BillingManager(long uniqueId, Activity activity, BillingProcessListener billingProcessListener) {
        // super builds the client with this object as its PurchasesUpdatedListener. The
        // mBillingUpdatesListener field initializer runs after super returns, so the listener is
        // non-null by the time startService uses it.
        super(activity);
        this.mUniqueId = uniqueId;
        this.mBillingProcessListener = billingProcessListener;
        // Setup is asynchronous, except that a missing Play services failure is reported before
        // this constructor returns, while mBillingProcessListener is already assigned.
        startService(mBillingUpdatesListener);
    }

    /** Get Sku details */
    public void getSkuDetails(List skuList) {
        // When offline, no billing call is made; the user sees a toast and the listener gets null
        // details.
        if (NetworkUtils.isConnectivityAvailable()) {
            // Always queries the subscription type, whatever SKUs the list holds.
            querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    // Even on OK, skuDetailsList may be null. On failure the listener also gets
                    // null, so it cannot tell an offline state from a failed query.
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        if (mBillingProcessListener != null) {
                            mBillingProcessListener.onGetSkuDetails(skuDetailsList);
                        }
                    } else {
                        LOGE(TAG, "onSkuDetailsResponse() failed, no details available (response code="+billingResult.getResponseCode()+")");
                        if (mBillingProcessListener != null) {
                            mBillingProcessListener.onGetSkuDetails(null);
                        }
                        if (HelpUtils.isDevVersion()) {
                            ToastWrapper.showToast(getActivity(), "onSkuDetailsResponse() failed, no details available (response code="+billingResult.getResponseCode()+")");
                        }
                    }
                }
            });
        } else {
            ToastWrapper.showToast(getActivity(), getActivity().getString(R.string.no_internet_connection_subtitle));
            if (mBillingProcessListener != null) {
                mBillingProcessListener.onGetSkuDetails(null);
            }
        }
    }

    /**
     * Buy in app product
     * @param sku - SKU of the product, which we want to buy
     */
    public void purchaseInApp(final String sku) {
        LOGD(TAG, "purchaseInApp() with SKU #" + sku + " in progress...");
        // A null old token means the base class adds no subscription replacement parameters.
        purchaseItem(BillingClient.SkuType.INAPP, sku, null);
    }

    /**
     * Buy subscription product
     * @param sku - SKU of the product, which we want to buy
     * @param oldPurchaseToken if we already have active subscription,
     *                         we need to provide the previous billing token for an upgrade/downgrade
     */
    public void purchaseSubscription(final String sku, final String oldPurchaseToken) {
        LOGD(TAG, "purchaseSubscription() with SKU #" + sku + " in progress...");
        // A non-empty oldPurchaseToken makes the base class replace that subscription with time
        // proration.
        purchaseItem(BillingClient.SkuType.SUBS, sku, oldPurchaseToken);
    }

    /**
     * Queries the details of the given SKU and launches the purchase flow for it
     * @param sku SKU of the product to buy
     */
    private void purchaseItem(final String itemType, final String sku, final String oldPurchaseToken) {
        // Cleared first so that a rejected request does not leave an earlier type for resume to
        // re-query.
        mCurrentSkuType = null;
        if (!TextUtils.isEmpty(sku)) {
            if (NetworkUtils.isConnectivityAvailable()) {
                // Set before the asynchronous query so that resume can re-query this type after
                // the user returns from the purchase flow. The base class clears it when a
                // purchase update arrives.
                mCurrentSkuType = itemType;
                final List<String> skuList = new ArrayList<>();
                skuList.add(sku);
                querySkuDetailsAsync(itemType, skuList, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            // Exactly one detail is required, since only one SKU was requested;
                            // zero or several results are logged without telling the listener.
                            if (skuDetailsList != null && skuDetailsList.size() == 1) {
                                LOGD(TAG, "onSkuDetailsResponse() successful, details available for SKU #"
                                        + skuList.get(0) + ". Try to purchase now...");
                                // The outcome comes back through the base class's
                                // onPurchasesUpdated and reaches this class's listener above.
                                initiatePurchaseFlow(itemType, skuDetailsList.get(0), oldPurchaseToken);
                            } else {
                                LOGE(TAG, "onSkuDetailsResponse() successful, but detail is empty for SKU #"
                                        + skuList.get(0)+".");
                                if (HelpUtils.isDevVersion()) {
                                    ToastWrapper.showToast(getActivity(), "onSkuDetailsResponse() successful, but detail is empty for SKU #"
                                            + skuList.get(0)+".");
                                }
                            }
                        } else {
                            // No listener callback is made here, so the caller gets no response
                            // for this attempt.
                            LOGE(TAG, "onSkuDetailsResponse() failed, no details available (response code="+billingResult.getResponseCode()+")");
                            if (HelpUtils.isDevVersion()) {
                                ToastWrapper.showToast(getActivity(), "onSkuDetailsResponse() failed, no details available (response code="+billingResult.getResponseCode()+")");
                            }
                        }
                    }
                });
            } else {
                // When offline, the user sees only a toast, with no listener callback, and
                // mCurrentSkuType stays null.
                ToastWrapper.showToast(getActivity(), getActivity().getString(R.string.no_internet_connection_subtitle));
            }
        } else {
            // Reached for a null or empty SKU. Dev builds show the technical message, other builds
            // a localized failure string.
            LOGE(TAG, "purchaseItem() failed, because SKU ID is null");
            if (HelpUtils.isDevVersion()) {
                ToastWrapper.showToast(getActivity(), "purchaseItem() failed, because SKU ID is null");
            } else {
                ToastWrapper.showToast(getActivity(), getActivity().getString(R.string.purchase_failed));
            }
        }
    }

}
