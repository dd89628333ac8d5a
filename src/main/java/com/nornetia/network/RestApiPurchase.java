package com.nornetia.network;

import com.nornetia.model.purchase.TransactionPurchaseDetails;
import com.nornetia.model.purchase.UserCredits;
import com.nornetia.model.user.Subscription;
import com.nornetia.network.error.GenericException;

/**
 * Describes the API service endpoints of purchases: store transactions, credits and
 * subscriptions. The server checks and records every purchase.
 */
public interface RestApiPurchase extends RestApiBase {

    // Pay a product with the user's credits
    Object checkoutCredits(OnCheckoutCreditsListener listener, String skuId);

    /**
     * Success carries no data; the credit balance is not returned here and has to be read with
     * getUserCredits.
     */
    interface OnCheckoutCreditsListener {
        void onResult();

        void onFailure(GenericException exception);
    }

    // Send a store transaction for the server to verify
    Object purchaseItem(OnPurchaseProductListener listener, TransactionPurchaseDetails details);

    /**
     * SUCCESS only when the server has accepted the transaction.
     */
    interface OnPurchaseProductListener {
        /**
         * A call to onResult alone does not mean the purchase went through; only a SUCCESS code
         * does.
         */
        void onResult(ResultCode resultCode);

        void onFailure(GenericException exception);
    }

    Object cancelSubscription(OnCancelSubscriptionListener listener, String subscriptionId);

    interface OnCancelSubscriptionListener {
        /**
         * Cancel and renew answer with the updated Subscription rather than with a result code.
         */
        void onResult(Subscription subscription);

        void onFailure(GenericException exception);
    }

    Object renewSubscription(OnRenewSubscriptionListener listener, String subscriptionId);

    interface OnRenewSubscriptionListener {
        void onResult(Subscription subscription);

        void onFailure(GenericException exception);
    }

    Object getUserCredits(OnGetUserCreditsListListener listener, long userId);

    /**
     * Despite the listener name, the result is a single UserCredits object, not a list.
     */
    interface OnGetUserCreditsListListener {
        void onResult(UserCredits credits);

        void onFailure(GenericException exception);
    }
}
