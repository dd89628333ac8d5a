/*
 * Declares the two GET endpoints for the remote setup: the general one, and one for a club whose
 * id fills the path.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.setup.RemoteSetup;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Retrofit declarations for the remote setup endpoints.
 */
interface RestApiRemoteSetupMapping {

    @GET("setup")
    Call<RemoteSetup> getRemoteSetup();

    @GET("clubs/{id}/setup")
    Call<RemoteSetup> getClubRemoteSetup(@Path("id") long clubId);
}
