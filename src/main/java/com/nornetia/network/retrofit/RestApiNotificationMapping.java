/*
 * Retrofit interface for notification endpoints. The @Url methods take a full URL built by the
 * caller; the others use fixed paths relative to the client's base URL.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.notification.NotificationsList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiNotificationMapping {

    @GET("notifications/unseen_count")
    Call<String> getUnseenNotificationsCount();

    @GET
    Call<NotificationsList> getNotificationsList(@Url String url);

    @PUT
    Call<Void> markAllNotificationsAsSeen(@Url String url);

    @PUT("notifications/{notification_id}/read")
    Call<Void> readNotification(@Path("notification_id") long id);

}
