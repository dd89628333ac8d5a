/*
 * Declares the Retrofit endpoints for connectors: listing them, adding or removing one by numeric
 * id, posting data for two health data sources, and requesting a report for a date range. The
 * paths are relative, so Retrofit resolves them against the client's base URL.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.connector.ConnectorContext;
import com.nornetia.model.connector.ConnectorsList;
import com.nornetia.model.connector.RawDataParams;
import com.nornetia.model.connector.SetDataParams;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

interface RestApiConnectorMapping {
    @GET("connectors")
    Call<ConnectorsList> getConnectors();

    /**
     * The id fills the {id} path segment, and the ConnectorContext is sent as the request body.
     */
    @PUT("connectors/{id}")
    Call<Void> addConnector(@Path("id") long id, @Body ConnectorContext request);

    @DELETE("connectors/{id}")
    Call<Void> removeConnector(@Path("id") long id);

    @POST("connectors/googlefit")
    Call<Void> setGoogleFitData(@Body SetDataParams request);

    @POST("connectors/healthconnect")
    Call<Void> setHealthConnectData(@Body SetDataParams request);

    /**
     * The same RawDataParams type serves as both the request body and the decoded reply.
     */
    @POST("connectors/accuniq")
    Call<RawDataParams> getAccuniqReport(@Body RawDataParams request);
}
