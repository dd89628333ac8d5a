/*
 * Sends purchase and subscription operations to the server as network-dependent, persisted jobs,
 * and reports each outcome on the EventBus. Four factories select an Action and fill only the
 * fields that action uses, through one of two constructors. onRunTreatment calls the matching
 * RestApiPurchase method. onCancel posts a failed event of the same type carrying the status code
 * and message. Successful subscription calls also write the new subscription into the logged user,
 * queue a UserJob to save that user, and ask for a refresh of the subscription details. Every
 * event carries the caller's unique id so the requester can match it.
 */
package com.nornetia.jobs.util;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.purchase.TransactionPurchaseDetails;
import com.nornetia.model.user.Subscription;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiPurchase;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.RefreshUserLoggedSubscriptionDetailsEvent;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import org.greenrobot.eventbus.EventBus;

public class PurchaseJob extends BaseJob {

    private static final String TAG = LogUtils.makeLogTag(PurchaseJob.class);

    /**
     * Returned by getRealRetryLimit, so purchase jobs use this limit instead of the base class
     * value.
     */
    private static final int DEFAULT_RETRY_LIMIT = 10;

    private enum Action {
        PURCHASE_ITEM_WITH_CREDITS,
        PURCHASE_ITEM,
        CANCEL_SUBSCRIPTION,
        RENEW_SUBSCRIPTION
    }

    private final long mUniqueId;
    /**
     * Data, signature and purchase token are set only for PURCHASE_ITEM, and stay null for every
     * other action.
     */
    private String mData;
    private String mSignature;
    private String mPurchaseToken;
    private String mSkuId;
    private String mSubscriptionId;
    private final Action mAction;

    /**
     * A credits purchase needs only the SKU; data, signature and token stay null.
     */
    public static PurchaseJob purchase(long uniqueId, final String skuId) {
        return new PurchaseJob(uniqueId, null, null, skuId, null, Action.PURCHASE_ITEM_WITH_CREDITS);
    }

    /**
     * A store purchase: data and signature are sent to the server, while SKU and token only travel
     * back in the result event.
     */
    public static PurchaseJob purchase(long uniqueId, final String data, final String signature, final String skuId, final String purchaseToken) {
        return new PurchaseJob(uniqueId, data, signature, skuId, purchaseToken, Action.PURCHASE_ITEM);
    }

    private PurchaseJob(long uniqueId, String data, String signature, String skuId, String purchaseToken, Action action) {
        // persist() makes the job queue keep the job on disk, so a purchase queued offline
        // survives an app restart.
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mUniqueId = uniqueId;
        mData = data;
        mSignature = signature;
        mSkuId = skuId;
        mPurchaseToken = purchaseToken;
        mAction = action;
    }

    public static PurchaseJob cancelSubscription(long uniqueId, String subscriptionId) {
        return new PurchaseJob(uniqueId, subscriptionId, Action.CANCEL_SUBSCRIPTION);
    }

    public static PurchaseJob renewSubscription(long uniqueId, String subscriptionId) {
        return new PurchaseJob(uniqueId, subscriptionId, Action.RENEW_SUBSCRIPTION);
    }

    private PurchaseJob(long uniqueId, String subscriptionId, Action action) {
        // Same queue settings as the purchase constructor; only the subscription id is filled in,
        // and every purchase field stays null.
        super(new Params(1000).requireNetwork().persist().addTags(TAG));
        mUniqueId = uniqueId;
        mSubscriptionId = subscriptionId;
        mAction = action;
    }

    @Override
    protected void onRunTreatment() {
        switch (mAction) {
            case PURCHASE_ITEM_WITH_CREDITS:
                getWebServicesModule().provideRestApiPurchase().checkoutCredits(new RestApiPurchase.OnCheckoutCreditsListener() {
                    @Override
                    public void onResult() {
                        LogUtils.LOGD(TAG, "Successful to checkoutCredits()");
                        // Credit checkout returns no data, so success carries a null token and
                        // error code -1.
                        EventBus.getDefault().post(new PurchaseResultEvent(true, mUniqueId, mSkuId, null, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LogUtils.LOGE(TAG, "Failed to checkoutCredits() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mSkuId);
                break;
            case PURCHASE_ITEM:
                getWebServicesModule().provideRestApiPurchase().purchaseItem(new RestApiPurchase.OnPurchaseProductListener() {
                    @Override
                    public void onResult(final RestApiBase.ResultCode resultCode) {
                        // A non-SUCCESS code posts a failure right here rather than through
                        // onCancel, with error code -1 and no message.
                        if (resultCode == RestApiBase.ResultCode.SUCCESS) {
                            LogUtils.LOGD(TAG, "Successful to purchaseItem()");
                            EventBus.getDefault().post(new PurchaseResultEvent(true, mUniqueId, mSkuId, mPurchaseToken, -1, null));
                        } else {
                            LogUtils.LOGE(TAG, "Failed to purchaseItem()");
                            EventBus.getDefault().post(new PurchaseResultEvent(false, mUniqueId, mSkuId, mPurchaseToken, -1, null));
                        }
                    }

                    @Override
                    public void onFailure(final GenericException throwable) {
                        LogUtils.LOGE(TAG, "Failed to purchaseItem() " + throwable.toString(), throwable);
                        treatFailedException(throwable);
                    }
                }, new TransactionPurchaseDetails(mData, mSignature));
                break;
            case CANCEL_SUBSCRIPTION:
                getWebServicesModule().provideRestApiPurchase().cancelSubscription(new RestApiPurchase.OnCancelSubscriptionListener() {
                    @Override
                    public void onResult(Subscription subscriptionDetails) {
                        // The user is updated before posting, so event listeners already see the
                        // new subscription.
                        refreshUser(subscriptionDetails);

                        // Success means only that subscription details came back; a null reply is
                        // reported as a failure without retry.
                        EventBus.getDefault().post(new CancelSubscriptionResultEvent(subscriptionDetails != null, mUniqueId, subscriptionDetails, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LogUtils.LOGE(TAG, "Failed to cancelSubscription() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mSubscriptionId);
                break;
            case RENEW_SUBSCRIPTION:
                getWebServicesModule().provideRestApiPurchase().renewSubscription(new RestApiPurchase.OnRenewSubscriptionListener() {
                    @Override
                    public void onResult(Subscription subscriptionDetails) {
                        // Same order as cancellation: update the user first, then report.
                        refreshUser(subscriptionDetails);

                        EventBus.getDefault().post(new RenewSubscriptionResultEvent(subscriptionDetails != null, mUniqueId, subscriptionDetails, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LogUtils.LOGE(TAG, "Failed to renewSubscription() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mSubscriptionId);
                break;
        }
    }

    /**
     * A null subscription changes nothing. Otherwise the logged user is read twice and must be
     * non-null.
     */
    private void refreshUser(Subscription subscription) {
        if (subscription != null) {
            //Update the logged user's subscription and store it
            User.getLoggedUser().subscription = subscription;

            // The save is only queued, not awaited, so the refresh event below may be handled
            // before the user is written.
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserToDb(User.getLoggedUser()));

            //Ask to refresh the logged user's subscription details
            EventBus.getDefault().post(new RefreshUserLoggedSubscriptionDetailsEvent());
        }
    }

    @Override
    protected String getOnCancelMessage() {
        // For example, TAG followed by " action=RENEW_SUBSCRIPTION".
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(final int cancelReason, final Throwable throwable, int statusCode, final String eventMessage) {
        // Each action reports failure with its own event type. Unlike the -1 used in
        // onRunTreatment, the real status code and message are passed on here.
        switch (mAction) {
            case PURCHASE_ITEM_WITH_CREDITS:
                EventBus.getDefault().post(new PurchaseResultEvent(false, mUniqueId, mSkuId, null, statusCode, eventMessage));
                break;
            case PURCHASE_ITEM:
                EventBus.getDefault().post(new PurchaseResultEvent(false, mUniqueId, mSkuId, mPurchaseToken, statusCode, eventMessage));
                break;
            case CANCEL_SUBSCRIPTION:
                // The subscription is always null on cancellation, even if an earlier attempt had
                // changed it on the server.
                EventBus.getDefault().post(new CancelSubscriptionResultEvent(false, mUniqueId, null, statusCode, eventMessage));
                break;
            case RENEW_SUBSCRIPTION:
                EventBus.getDefault().post(new RenewSubscriptionResultEvent(false, mUniqueId, null, statusCode, eventMessage));
                break;
        }
    }

    @Override
    protected int getRealRetryLimit() {
        // Ten attempts before the queue gives up and onCancel reports failure.
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    public void onAdded() {}

    /************************************************************/
    /*********************** Event ******************************/
    /************************************************************/
    public class PurchaseResultEvent extends EventJob {
        public long mUniqueId;
        public String mSkuId;
        public String mPurchaseToken;

        PurchaseResultEvent(boolean success, long uniqueId, String skuId, String purchaseToken, int errorCode, String message) {
            super(success, errorCode, message);
            mUniqueId = uniqueId;
            mSkuId = skuId;
            mPurchaseToken = purchaseToken;
        }
    }

    /**
     * The subscription is the server's reply and is null on any failure.
     */
    public class CancelSubscriptionResultEvent extends EventJob {
        public long mUniqueId;
        public Subscription mSubscription;

        CancelSubscriptionResultEvent(boolean success, long uniqueId, Subscription subscriptionDetails, int errorCode, String message) {
            super(success, errorCode, message);
            mUniqueId = uniqueId;
            mSubscription = subscriptionDetails;
        }
    }

    /**
     * Same shape as CancelSubscriptionResultEvent; a separate type lets subscribers listen for
     * renewals only.
     */
    public class RenewSubscriptionResultEvent extends EventJob {
        public long mUniqueId;
        public Subscription mSubscription;

        RenewSubscriptionResultEvent(boolean success, long uniqueId, Subscription subscriptionDetails, int errorCode, String message) {
            super(success, errorCode, message);
            mUniqueId = uniqueId;
            mSubscription = subscriptionDetails;
        }
    }
}
