/*
 * Retrofit interface with a single GET whose full URL, paging included, comes from the caller.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.partner.PartnersOffersList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface RestApiPartnerMapping {

    @GET
    Call<PartnersOffersList> getPartnersOffersList(@Url String url);

}
