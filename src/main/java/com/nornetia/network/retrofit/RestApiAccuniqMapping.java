/*
 * Single GET whose full address is the url argument, with the body returned as a String.
 */
package com.nornetia.network.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface RestApiAccuniqMapping {

    @GET
    Call<String> getDataFromQRCode(@Url String url);

}
