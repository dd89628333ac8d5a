/*
 * Declares the Retrofit form endpoints: fetching a form for a given user, posting a reply, and
 * deleting the responses. In every path the form id is a string path segment.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.form.Form;
import com.nornetia.model.form.ReplyFormRequestParams;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface RestApiFormMapping {
    @GET("forms/{id}/{user_id}")
    Call<Form> getForm(@Path("id") String id, @Path("user_id") long userId);

    @POST("forms/{id}/responses")
    Call<Void> replyForm(@Path("id") String id, @Body ReplyFormRequestParams request);

    @DELETE("forms/{id}/responses")
    Call<Void> deleteForm(@Path("id") String id);
}
