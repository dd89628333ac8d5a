/*
 * Sends the purchase requests (credit checkout, item purchase, subscription cancel and renew, the
 * user's credits) and turns each answer into a call on a listener. Every method stores its
 * listener in a field and builds a Retrofit call from RestApiPurchaseMapping. It then gives the
 * call to onSyncResponse (onAsyncResponse for the credits), with a callback that has one success
 * branch and two failure branches, and returns the call so the caller can cancel it. Both failure
 * branches reach the listener as a GenericException: one built from the HTTP code and StatusError,
 * the other from the Throwable.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.StatusError;
import com.nornetia.model.purchase.TransactionPurchaseDetails;
import com.nornetia.model.purchase.UserCredits;
import com.nornetia.model.user.Subscription;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiPurchase;
import com.nornetia.network.RestCore;
import com.nornetia.network.error.GenericException;

import java.net.HttpURLConnection;

import retrofit2.Call;

/**
 * Retrofit-backed purchase endpoints. Requests coming from jobs are blocking (they run on the
 * job's thread); the credits list is fetched asynchronously for its screen. Nothing is taken as
 * paid here: only the server's answer says so.
 */
public class RestApiPurchaseRetrofit extends RestApiBaseRetrofit implements RestApiPurchase {

    /**
     * There is one field per endpoint, and the callbacks read the field when they run rather than
     * the listener passed in. So a later call of the same method replaces the listener that
     * receives a still pending answer.
     */
    private OnCheckoutCreditsListener mOnCheckoutCreditsListener;
    private OnPurchaseProductListener mOnPurchaseProductListener;
    private OnCancelSubscriptionListener mOnCancelSubscriptionListener;
    private OnRenewSubscriptionListener mOnRenewSubscriptionListener;
    private OnGetUserCreditsListListener mOnGetUserCreditsListListener;

    public RestApiPurchaseRetrofit(RestCore restCore) {
        super(restCore);
    }

    @Override
    public Call checkoutCredits(OnCheckoutCreditsListener listener, String skuId) {
        mOnCheckoutCreditsListener = listener;
        // A new proxy of the mapping interface and a new Call are made on every request, because a
        // Retrofit Call can be executed only once.
        final Call<Void> call = mRestCore.getClient().create(RestApiPurchaseMapping.class).checkoutCredits(skuId);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {
                // Any code that reaches this branch triggers onResult, with no status or body
                // passed on, unlike purchaseItem, which checks the code.
                mOnCheckoutCreditsListener.onResult();
            }

            @Override
            public void onFailure(int code, StatusError error) {
                // The HTTP code and the StatusError travel together in the exception, so the
                // listener can tell a server refusal from the Throwable case below.
                mOnCheckoutCreditsListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnCheckoutCreditsListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call purchaseItem(OnPurchaseProductListener listener, TransactionPurchaseDetails details) {
        mOnPurchaseProductListener = listener;
        final Call<Void> call = mRestCore.getClient().create(RestApiPurchaseMapping.class).purchaseItem(details);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Void value) {
                // Only the server's acceptance (200 or 201) counts as a purchase.
                ResultCode result = code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED
                        ? ResultCode.SUCCESS : ResultCode.ERROR;
                // The success branch can still give ERROR: for example, a 204 reaching here is
                // neither 200 nor 201, so the listener gets ResultCode.ERROR.
                mOnPurchaseProductListener.onResult(result);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnPurchaseProductListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnPurchaseProductListener.onFailure(new GenericException(throwable));
            }
        });
        // The caller gets the call only as a handle, for cancelling; the outcome comes through the
        // listener.
        return call;
    }

    @Override
    public Call cancelSubscription(OnCancelSubscriptionListener listener, String subscriptionId) {
        mOnCancelSubscriptionListener = listener;
        final Call<Subscription> call = mRestCore.getClient().create(RestApiPurchaseMapping.class).cancelSubscription(subscriptionId);

        onSyncResponse(call, new ResponseInterface<Subscription>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Subscription value) {
                // The Subscription read from the answer is passed on unchanged.
                mOnCancelSubscriptionListener.onResult(value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnCancelSubscriptionListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnCancelSubscriptionListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call renewSubscription(OnRenewSubscriptionListener listener, String subscriptionId) {
        mOnRenewSubscriptionListener = listener;
        final Call<Subscription> call = mRestCore.getClient().create(RestApiPurchaseMapping.class).renewSubscription(subscriptionId);

        onSyncResponse(call, new ResponseInterface<Subscription>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, Subscription value) {
                mOnRenewSubscriptionListener.onResult(value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                mOnRenewSubscriptionListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                mOnRenewSubscriptionListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }

    @Override
    public Call getUserCredits(OnGetUserCreditsListListener listener, long userId) {
        mOnGetUserCreditsListListener = listener;
        final Call<UserCredits> call = mRestCore.getClient().create(RestApiPurchaseMapping.class).getUserCredits(userId);

        // This is the only request here run through onAsyncResponse, which also gets the client;
        // its callbacks may run after the method has returned, which is why each one checks the
        // call first.
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<UserCredits>() {
            @Override
            public void onSuccessful(int code, Pagination pagination, UserCredits value) {
                // A cancelled call, for instance through the Call returned below, reports nothing,
                // not even a failure, so a screen that cancelled the request gets no late
                // callback.
                if (call.isCanceled()) {
                    return;
                }
                mOnGetUserCreditsListListener.onResult(value);
            }

            @Override
            public void onFailure(int code, StatusError error) {
                if (call.isCanceled()) {
                    return;
                }
                mOnGetUserCreditsListListener.onFailure(new GenericException(code, error));
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call.isCanceled()) {
                    return;
                }
                mOnGetUserCreditsListListener.onFailure(new GenericException(throwable));
            }
        });
        return call;
    }
}
