/*
 * Declares the user endpoints: account connection, profile and body data, pictures and photos,
 * settings, the follow and block network, skills, coach links and progress galleries. Following,
 * blocks, skills and coach links are created with PUT and removed with DELETE on the same path,
 * each naming its target by id. Multipart calls send files as MultipartBody.Part values that the
 * caller builds.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.BadgesList;
import com.nornetia.model.ContentReport;
import com.nornetia.model.Photo;
import com.nornetia.model.PhotosList;
import com.nornetia.model.Picture;
import com.nornetia.model.Settings;
import com.nornetia.model.body.BodyDataElementsList;
import com.nornetia.model.body.UserBodyElementsToSetList;
import com.nornetia.model.user.CustomersList;
import com.nornetia.model.user.DeleteAccountReasons;
import com.nornetia.model.user.GallerySet;
import com.nornetia.model.user.GallerySetsList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.model.user.SetEmailPasswordRequestParams;
import com.nornetia.model.user.SetEmailRequestParams;
import com.nornetia.model.user.SetSettingsRequestParams;
import com.nornetia.model.user.SetUserForgotPasswordParams;
import com.nornetia.model.user.SetUserRequestParams;
import com.nornetia.model.user.SkillsList;
import com.nornetia.model.user.User;
import com.nornetia.model.user.UserConnectionResult;
import com.nornetia.model.user.UserContentReport;
import com.nornetia.model.user.UserLogin;
import com.nornetia.model.user.UserSignup;
import com.nornetia.model.user.UsersList;
import com.nornetia.model.user.UsersRankingList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit declarations for the user endpoints. Lists are fetched with the full URL the caller
 * builds (paging included); "me" stands for the logged user.
 */
interface RestApiUserMapping {

    /*--------------------------------------------------------*/
    /* Connection                                             */
    /*--------------------------------------------------------*/

    @POST("users")
    Call<UserConnectionResult> signupUser(@Body UserSignup userSignup);

    /**
     * Signup, login and token confirmation all answer with the same UserConnectionResult type.
     */
    @POST("users/login")
    Call<UserConnectionResult> loginUser(@Body UserLogin userLogin);

    /**
     * Only confirmToken is set in the body.
     */
    @POST("users/confirm")
    Call<UserConnectionResult> confirmToken(@Body UserLogin userLogin);

    /**
     * No body is sent, and Void makes Retrofit discard any answer body, so only the status
     * matters.
     */
    @POST("users/logout")
    Call<Void> logoutUser();

    /**
     * The answer is read as a ResponseStringMessage rather than Void, so the server's message
     * comes back to the caller.
     */
    @POST("users/password/forgot")
    Call<ResponseStringMessage> forgotUserPassword(@Body SetUserForgotPasswordParams params);

    @HTTP(method = "DELETE", path = "users/me", hasBody = true)
    Call<Void> deleteUser(@Body DeleteAccountReasons reasons);

    /*--------------------------------------------------------*/
    /* Profile                                                */
    /*--------------------------------------------------------*/

    @GET("users/me")
    Call<User> getUser();

    /**
     * This has the same path shape as the logged user's profile above, with a numeric id in place
     * of me; Java overloading tells the two apart.
     */
    @GET("users/{id}")
    Call<User> getUser(@Path("id") long userId);

    @PATCH("users/me")
    Call<User> setUser(@Body SetUserRequestParams params);

    /**
     * Changing the email answers with a message, unlike the password change below, which answers
     * with nothing.
     */
    @PATCH("users/me/email")
    Call<ResponseStringMessage> setUserEmail(@Body SetEmailRequestParams params);

    @PATCH("users/me/password")
    Call<Void> setPassword(@Body SetEmailPasswordRequestParams params);

    /**
     * A null category asks for every body data.
     */
    @GET("users/{id}/body")
    Call<BodyDataElementsList> getUserBody(@Path("id") long userId, @Query("category") String category);

    /**
     * Answers with a BodyDataElementsList, the same type that getUserBody returns.
     */
    @POST("users/me/body")
    Call<BodyDataElementsList> setUserBody(@Body UserBodyElementsToSetList elements);

    @Multipart
    @POST("users/me/picture")
    Call<Picture> addUserPicture(@Part MultipartBody.Part file);

    @DELETE("users/me/picture")
    Call<Void> deleteUserPicture();

    /**
     * Picture reports go to pictures/{id} and photo reports below go to photos/{id}, so each id
     * goes to its own resource path.
     */
    @POST("pictures/{id}/reports")
    Call<Void> reportUserPicture(@Path("id") long pictureId, @Body ContentReport report);

    /**
     * Reports a user rather than a piece of content, with the UserContentReport body type.
     */
    @POST("users/{id}/reports")
    Call<Void> report(@Path("id") long userId, @Body UserContentReport report);

    @GET
    Call<BadgesList> getUserBadges(@Url String url);

    /*--------------------------------------------------------*/
    /* Settings                                               */
    /*--------------------------------------------------------*/

    @GET("users/me/settings")
    Call<Settings> getSettings();

    /**
     * The two overloads hit the same PATCH path and differ only in the body type:
     * SetSettingsRequestParams here, a whole Settings below. Both answer with the Settings.
     */
    @PATCH("users/me/settings")
    Call<Settings> setSettings(@Body SetSettingsRequestParams params);

    @PATCH("users/me/settings")
    Call<Settings> setSettings(@Body Settings settings);

    /*--------------------------------------------------------*/
    /* Photos                                                 */
    /*--------------------------------------------------------*/

    @GET
    Call<PhotosList> getUserPhotos(@Url String url);

    /**
     * This is the same single-part upload as addUserPicture, but it answers with a Photo.
     */
    @Multipart
    @POST("users/me/photos")
    Call<Photo> addUserPhoto(@Part MultipartBody.Part file);

    /**
     * The path is under users/me, so the id names one of the logged user's photos.
     */
    @DELETE("users/me/photos/{id}")
    Call<Void> deleteUserPhoto(@Path("id") long photoId);

    @POST("photos/{id}/reports")
    Call<Void> reportUserPhoto(@Path("id") long photoId, @Body ContentReport report);

    /*--------------------------------------------------------*/
    /* Network                                                */
    /*--------------------------------------------------------*/

    @GET
    Call<UsersList> getUsersList(@Url String url);

    /**
     * Each list method here is a plain GET on the caller's URL; the names differ but the requests
     * have the same shape, so only the URL decides which list comes back.
     */
    @GET
    Call<UsersList> getCoachsList(@Url String url);

    @GET
    Call<UsersList> getUsersToBlockList(@Url String url);

    @GET
    Call<UsersList> getUsersSuggestion(@Url String url);

    @GET
    Call<UsersList> getUserFollowers(@Url String url);

    @GET
    Call<UsersList> getUserFollowing(@Url String url);

    @GET
    Call<UsersList> getBlockedUsersList(@Url String url);

    /**
     * The same URL-driven GET, but read as a UsersRankingList instead of a UsersList.
     */
    @GET
    Call<UsersRankingList> getUsersPointRankingList(@Url String url);

    @PUT("users/me/following/{id}")
    Call<Void> followUser(@Path("id") long userId);

    @DELETE("users/me/following/{id}")
    Call<Void> unfollowUser(@Path("id") long userId);

    @PUT("users/me/blocks/{id}")
    Call<Void> blockUser(@Path("id") long userId);

    @DELETE("users/me/blocks/{id}")
    Call<Void> unblockUser(@Path("id") long userId);

    /**
     * Unlike the PUT and DELETE links above, an invitation is a POST on the invited user's path,
     * with no body.
     */
    @POST("users/{id}/invitations")
    Call<Void> invitUser(@Path("id") long userId);

    /*--------------------------------------------------------*/
    /* Skills                                                 */
    /*--------------------------------------------------------*/

    @GET
    Call<SkillsList> getSkillsList(@Url String url);

    @PUT("users/me/skills/{id}")
    Call<Void> addUserSkill(@Path("id") long skillId);

    @DELETE("users/me/skills/{id}")
    Call<Void> deleteUserSkill(@Path("id") long skillId);

    /*--------------------------------------------------------*/
    /* Coachs                                                 */
    /*--------------------------------------------------------*/

    @PUT("users/me/coachs/{id}")
    Call<Void> joinCoach(@Path("id") long coachId);

    @DELETE("users/me/coachs/{id}")
    Call<Void> leaveCoach(@Path("id") long coachId);

    /**
     * Answers with a CustomersList; the URL decides whose customers are listed.
     */
    @GET
    Call<CustomersList> getCoachCustomersList(@Url String url);

    /*--------------------------------------------------------*/
    /* Progress galleries                                     */
    /*--------------------------------------------------------*/

    @GET
    Call<GallerySetsList> getGallerySets(@Url String url);

    /**
     * Parts left null (missing images, no section) are not sent.
     */
    @Multipart
    @POST("users/{id}/progress-galleries")
    Call<GallerySet> addGallerySet(@Path("id") long userId,
                                   @Part("name") RequestBody name,
                                   @Part("description") RequestBody description,
                                   @Part MultipartBody.Part image1,
                                   @Part MultipartBody.Part image2,
                                   @Part MultipartBody.Part image3);

    /**
     * galleriesUrl is the gallery sets URL of the user; the set's id is appended to it.
     */
    @Multipart
    @POST("{url}/{id}")
    Call<GallerySet> updateGallerySet(@Path("id") long galleryId,
                                      @Path(value = "url", encoded = true) String galleriesUrl,
                                      @Part("name") RequestBody name,
                                      @Part("description") RequestBody description,
                                      @Part("section") RequestBody section,
                                      @Part MultipartBody.Part image1,
                                      @Part MultipartBody.Part image2,
                                      @Part MultipartBody.Part image3);

    /**
     * encoded = true keeps the slashes of galleriesUrl as they are, so a value such as
     * users/5/progress-galleries with id 9 becomes users/5/progress-galleries/9. Without it,
     * Retrofit would turn each slash into %2F.
     */
    @DELETE("{url}/{id}")
    Call<Void> deleteGallerySet(@Path("id") long galleryId, @Path(value = "url", encoded = true) String galleriesUrl);
}
