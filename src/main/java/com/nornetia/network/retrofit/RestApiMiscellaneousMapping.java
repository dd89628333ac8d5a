/*
 * Declares Retrofit endpoints for miscellaneous requests: the current policies, the emoji list,
 * content and decrypted data from a link, image upload, content sharing and FCM token
 * registration. Each method returns an unexecuted Call, and the paths resolve against the client's
 * base URL.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.DecryptResult;
import com.nornetia.model.FcmToken;
import com.nornetia.model.Image;
import com.nornetia.model.LinkData;
import com.nornetia.model.LinkResult;
import com.nornetia.model.Policies;
import com.nornetia.model.ShareContentRequestParams;
import com.nornetia.model.newsfeed.EmojisList;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;

interface RestApiMiscellaneousMapping {
    @GET("policies/current")
    Call<Policies> getPolicies();

    @GET("emojis")
    Call<EmojisList> getEmojisList();

    @PUT("links")
    Call<LinkResult> getContentFromLink(@Body LinkData params);

    @PUT("links/decrypt")
    Call<DecryptResult> decryptDataFromLink(@Body LinkData params);

    @Multipart
    @POST("admin/images")
    Call<Image> addImage(@Part MultipartBody.Part file);

    @POST("sharing/")
    Call<Void> shareContent(@Body ShareContentRequestParams params);

    @PUT("fcm/register")
    Call<Void> registerFcm(@Body FcmToken fcmToken);
}
