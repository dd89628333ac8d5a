/*
 * Declares three GET requests whose full URL is passed in with @Url, so Retrofit sends each
 * request to the absolute URL the caller built instead of the client's base URL.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.google.DetailPlace;
import com.nornetia.model.google.Geolocation;
import com.nornetia.model.google.PredictionPlacesList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

interface RestApiGoogleMapping {
    @GET
    Call<PredictionPlacesList> getLocationPredictions(@Url String url);

    @GET
    Call<DetailPlace> getLocationDetails(@Url String url);

    @GET
    Call<Geolocation> getLocationDetailsByReverseGeocoding(@Url String url);
}
