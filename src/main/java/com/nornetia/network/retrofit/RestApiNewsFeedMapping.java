/*
 * Declares the news-feed endpoints for Retrofit, which builds the implementation through create
 * and turns each method into an HTTP request whose response is converted into the declared type.
 * List reads (mentions, user suggestions, hashtags, feeds, comments, likers) take a full address
 * through @Url, while single-item operations fill a path template through @Path. New posts go out
 * as multipart forms, edits as PATCH with a @Body object, likes as a PUT and DELETE pair on one
 * path, and reports and ad hiding as POST bodies. Void results carry no body, so callers judge
 * them by the response code alone.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.AuthorsList;
import com.nornetia.model.ContentReport;
import com.nornetia.model.newsfeed.AdsHiding;
import com.nornetia.model.newsfeed.HashTagsList;
import com.nornetia.model.newsfeed.NewsFeed;
import com.nornetia.model.newsfeed.NewsFeedComment;
import com.nornetia.model.newsfeed.NewsFeedCommentsList;
import com.nornetia.model.newsfeed.NewsFeedList;
import com.nornetia.model.newsfeed.SetNewsFeedCommentRequestParams;
import com.nornetia.model.newsfeed.SetNewsFeedContentPostRequestParams;
import com.nornetia.model.user.UsersList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiNewsFeedMapping {

    @GET
    Call<AuthorsList> getNewsFeedMentionsList(@Url String url);

    @GET
    Call<UsersList> getUsersSuggestionList(@Url String url);

    @GET
    Call<HashTagsList> getHashTagsList(@Url String url);

    @GET
    Call<NewsFeedList> getNewsFeedList(@Url String url);

    /**
     * The id is substituted into feeds/{id}, URL-encoded by Retrofit, and resolved against the
     * client's base URL.
     */
    @GET("feeds/{id}")
    Call<NewsFeed> getNewsFeed(@Path("id") String newsFeedId);

    @GET
    Call<NewsFeedCommentsList> getNewsFeedCommentsList(@Url String url);

    @GET
    Call<UsersList> getNewsFeedLikers(@Url String url);

    @GET
    Call<UsersList> getNewsFeedCommentLikers(@Url String url);

    /**
     * Liking and unliking share this path and differ only by verb, PUT to add and DELETE to
     * remove; comment likes below follow the same pattern.
     */
    @PUT("feeds/{id}/likes")
    Call<Void> likeNewsFeed(@Path("id") String newsFeedId);

    @DELETE("feeds/{id}/likes")
    Call<Void> unlikeNewsFeed(@Path("id") String newsFeedId);

    /**
     * Posts to the current user's feed. Each named RequestBody becomes a form field, the
     * MultipartBody.Part slots carry their own names, and Retrofit skips any part passed as null,
     * so up to five images and five videos can be sent with unused slots left null.
     */
    @Multipart
    @POST("users/me/feeds")
    Call<NewsFeed> postNewsFeed(@Part("content") RequestBody content,
                                @Part("content_fr") RequestBody summaryFr,
                                @Part("content_en") RequestBody summaryEn,
                                @Part("emoji") RequestBody emoji,
                                @Part("training_id") RequestBody trainingSession,
                                @Part("meal_id") RequestBody mealId,
                                @Part("recipe_id") RequestBody recipeId,
                                @Part MultipartBody.Part image1,
                                @Part MultipartBody.Part image2,
                                @Part MultipartBody.Part image3,
                                @Part MultipartBody.Part image4,
                                @Part MultipartBody.Part image5,
                                @Part MultipartBody.Part video1,
                                @Part MultipartBody.Part video2,
                                @Part MultipartBody.Part video3,
                                @Part MultipartBody.Part video4,
                                @Part MultipartBody.Part video5);

    /**
     * Club overload: clubId fills the path, and only content, emoji and the media slots are sent,
     * without the two summaries or the training, meal and recipe ids.
     */
    @Multipart
    @POST("clubs/{club_id}/feeds")
    Call<NewsFeed> postNewsFeed(@Path("club_id") long clubId,
                                @Part("content") RequestBody content,
                                @Part("emoji") RequestBody emoji,
                                @Part MultipartBody.Part image1,
                                @Part MultipartBody.Part image2,
                                @Part MultipartBody.Part image3,
                                @Part MultipartBody.Part image4,
                                @Part MultipartBody.Part image5,
                                @Part MultipartBody.Part video1,
                                @Part MultipartBody.Part video2,
                                @Part MultipartBody.Part video3,
                                @Part MultipartBody.Part video4,
                                @Part MultipartBody.Part video5);

    /**
     * PATCH sends the params object as the request body and returns the updated feed.
     */
    @PATCH("feeds/{id}")
    Call<NewsFeed> updateNewsFeed(@Path("id") String newsFeedId,
                                  @Body SetNewsFeedContentPostRequestParams setNewsFeedContentPostRequestParams);

    @DELETE("feeds/{id}")
    Call<Void> deleteNewsFeed(@Path("id") String newsFeedId);

    /**
     * This variant posts under users/me; the overload below posts the same body under a club's
     * feed.
     */
    @POST("users/me/feeds/{id}/comments")
    Call<NewsFeedComment> commentNewsFeed(@Path("id") String newsFeedId,
                                          @Body SetNewsFeedCommentRequestParams setNewsFeedCommentRequestParams);

    @POST("clubs/{club_id}/feeds/{id}/comments")
    Call<NewsFeedComment> commentNewsFeed(@Path("club_id") long clubId,
                                          @Path("id") String newsFeedId,
                                          @Body SetNewsFeedCommentRequestParams setNewsFeedCommentRequestParams);

    /**
     * Comment routes nest under their feed, so both the feed id and the comment id are required.
     */
    @PATCH("feeds/{id}/comments/{comment_id}")
    Call<NewsFeedComment> updateNewsFeedComment(@Path("id") String newsFeedId,
                                                @Path("comment_id") String commentId,
                                                @Body SetNewsFeedCommentRequestParams setNewsFeedCommentRequestParams);

    @DELETE("feeds/{id}/comments/{comment_id}")
    Call<Void> deleteNewsFeedComment(@Path("id") String newsFeedId,
                                     @Path("comment_id") String commentId);

    @PUT("feeds/{id}/comments/{comment_id}/likes")
    Call<Void> likeNewsFeedComment(@Path("id") String newsFeedId,
                                   @Path("comment_id") String commentId);

    @DELETE("feeds/{id}/comments/{comment_id}/likes")
    Call<Void> unlikeNewsFeedComment(@Path("id") String newsFeedId,
                                     @Path("comment_id") String commentId);

    /**
     * A report travels in the body as a ContentReport; the comment variant below uses the same
     * body type.
     */
    @POST("feeds/{id}/reports")
    Call<Void> reportNewsFeed(@Path("id") String newsFeedId,
                              @Body ContentReport contentReport);

    @POST("feeds/{id}/comments/{comment_id}/reports")
    Call<Void> reportNewsFeedComment(@Path("id") String newsFeedId,
                                     @Path("comment_id") String commentId,
                                     @Body ContentReport contentReport);

    /**
     * Records an ad click with a PUT on the feed item, while hideAds posts an AdsHiding body for
     * the same kind of id.
     */
    @PUT("feeds/{id}/clicks")
    Call<Void> clickAds(@Path("id") String id);

    @POST("feeds/{id}/hides")
    Call<Void> hideAds(@Path("id") String id,
                       @Body AdsHiding adsHiding);
}
