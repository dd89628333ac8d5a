/*
 * Builds the REST API objects of the network layer around one core. A RestCoreRetrofit is created
 * with the module and kept in a final field, and provideRestCore hands out that same object. Each
 * provideRestApi method constructs a new Retrofit-backed implementation around that core. So two
 * calls never return the same API object, but every object from one module shares one core. A
 * second WebServicesModule builds its own core, separate from the first.
 */
package com.nornetia.network;

import com.nornetia.network.retrofit.RestApiBookingRetrofit;
import com.nornetia.network.retrofit.RestApiBrowseRetrofit;
import com.nornetia.network.retrofit.RestApiClubRetrofit;
import com.nornetia.network.retrofit.RestApiConnectorRetrofit;
import com.nornetia.network.retrofit.RestApiFormRetrofit;
import com.nornetia.network.retrofit.RestApiGoogleRetrofit;
import com.nornetia.network.retrofit.RestApiMiscellaneousRetrofit;
import com.nornetia.network.retrofit.RestApiNewsFeedRetrofit;
import com.nornetia.network.retrofit.RestApiNoteRetrofit;
import com.nornetia.network.retrofit.RestApiNotificationRetrofit;
import com.nornetia.network.retrofit.RestApiNutritionRetrofit;
import com.nornetia.network.retrofit.RestApiPurchaseRetrofit;
import com.nornetia.network.retrofit.RestApiRemoteSetupRetrofit;
import com.nornetia.network.retrofit.RestApiShopRetrofit;
import com.nornetia.network.retrofit.RestApiShoppingListRetrofit;
import com.nornetia.network.retrofit.RestApiStatsRetrofit;
import com.nornetia.network.retrofit.RestApiTeamRetrofit;
import com.nornetia.network.retrofit.RestApiTrainingRetrofit;
import com.nornetia.network.retrofit.RestApiUserRetrofit;
import com.nornetia.network.retrofit.RestCoreRetrofit;

/**
 * Hands out the REST API implementations, all on one shared core. Every call gets its own
 * implementation: an implementation keeps the listener of its last request of each kind, so
 * callers running at the same time must not share one.
 */
public class WebServicesModule {

    /**
     * Created once per module as a field initializer; being final, it is never replaced, so every
     * implementation built later gets this same object.
     */
    private final RestCore mRestCore = new RestCoreRetrofit();

    /**
     * Returns the shared core, not a new one, so RestCore calls made on the result act on the
     * object each implementation was given.
     */
    public RestCore provideRestCore() {
        return mRestCore;
    }

    /**
     * Each call constructs a fresh RestApiBookingRetrofit; the provide methods below follow the
     * same pattern for their own interface.
     */
    public RestApiBooking provideRestApiBooking() {
        return new RestApiBookingRetrofit(mRestCore);
    }

    public RestApiBrowse provideRestApiBrowse() {
        return new RestApiBrowseRetrofit(mRestCore);
    }

    public RestApiClub provideRestApiClub() {
        return new RestApiClubRetrofit(mRestCore);
    }

    public RestApiConnector provideRestApiConnector() {
        return new RestApiConnectorRetrofit(mRestCore);
    }

    public RestApiForm provideRestApiForm() {
        return new RestApiFormRetrofit(mRestCore);
    }

    public RestApiGoogle provideRestApiGoogle() {
        return new RestApiGoogleRetrofit(mRestCore);
    }

    public RestApiMiscellaneous provideRestApiMiscellaneous() {
        return new RestApiMiscellaneousRetrofit(mRestCore);
    }

    public RestApiNewsFeed provideRestApiNewsFeed() {
        return new RestApiNewsFeedRetrofit(mRestCore);
    }

    public RestApiNote provideRestApiNote() {
        return new RestApiNoteRetrofit(mRestCore);
    }

    public RestApiNotification provideRestApiNotification() {
        return new RestApiNotificationRetrofit(mRestCore);
    }

    public RestApiNutrition provideRestApiNutrition() {
        return new RestApiNutritionRetrofit(mRestCore);
    }

    public RestApiPurchase provideRestApiPurchase() {
        return new RestApiPurchaseRetrofit(mRestCore);
    }

    public RestApiRemoteSetup provideRestApiRemoteSetup() {
        return new RestApiRemoteSetupRetrofit(mRestCore);
    }

    public RestApiShop provideRestApiShop() {
        return new RestApiShopRetrofit(mRestCore);
    }

    /**
     * Named provideRestApiShopping, though it returns a RestApiShoppingList built on the shared
     * core.
     */
    public RestApiShoppingList provideRestApiShopping() {
        return new RestApiShoppingListRetrofit(mRestCore);
    }

    public RestApiStats provideRestApiStats() {
        return new RestApiStatsRetrofit(mRestCore);
    }

    public RestApiTeam provideRestApiTeam() {
        return new RestApiTeamRetrofit(mRestCore);
    }

    public RestApiTraining provideRestApiTraining() {
        return new RestApiTrainingRetrofit(mRestCore);
    }

    /**
     * Like the others, this builds a new RestApiUserRetrofit on each call. A caller that wants one
     * object across requests must keep the returned reference.
     */
    public RestApiUser provideRestApiUser() {
        return new RestApiUserRetrofit(mRestCore);
    }
}
