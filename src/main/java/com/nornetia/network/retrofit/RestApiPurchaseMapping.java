package com.nornetia.network.retrofit;

import com.nornetia.model.purchase.TransactionPurchaseDetails;
import com.nornetia.model.purchase.UserCredits;
import com.nornetia.model.user.Subscription;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Retrofit declarations for the purchase endpoints.
 */
interface RestApiPurchaseMapping {

    /**
     * The product is named by its SKU in the path; the server takes the credits and records the
     * purchase.
     */
    @POST("users/me/credits/checkout/{sku}")
    Call<Void> checkoutCredits(@Path("sku") String skuId);

    /**
     * The purchase details are sent as the request body. The answer carries no value.
     */
    @POST("users/me/purchases")
    Call<Void> purchaseItem(@Body TransactionPurchaseDetails details);

    /**
     * Cancel and renew both expect a Subscription in the answer.
     */
    @POST("users/me/subscriptions/{id}/cancel")
    Call<Subscription> cancelSubscription(@Path("id") String subscriptionId);

    @POST("users/me/subscriptions/{id}/renew")
    Call<Subscription> renewSubscription(@Path("id") String subscriptionId);

    /**
     * Unlike the other purchase calls, this one names the user by numeric id, not by me.
     */
    @GET("users/{id}/credits")
    Call<UserCredits> getUserCredits(@Path("id") long userId);
}
