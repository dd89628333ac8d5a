/*
 * Declares the Retrofit endpoints for clubs: listing and suggesting clubs, joining, leaving,
 * accepting or rejecting membership, member lists and rankings, partners, reports, content
 * requests, identification codes and discovery. Lists take a caller-built @Url path, while
 * single-club actions build their path from the club id. Each method returns an unexecuted Call,
 * and the Void ones report success only through the HTTP status.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.Identification;
import com.nornetia.model.club.Club;
import com.nornetia.model.club.ClubCode;
import com.nornetia.model.club.ClubReport;
import com.nornetia.model.club.ClubRequestContents;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.club.Discovery;
import com.nornetia.model.user.PartnerRequest;
import com.nornetia.model.user.PartnersList;
import com.nornetia.model.user.UsersList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

interface RestApiClubMapping
{
    /*--------------------------------------------------------*/
    /* Club                                                   */
    /*--------------------------------------------------------*/

    @GET
    Call<ClubsList> getClubsList(@Url String path);

    /**
     * Same request shape and ClubsList response as getClubsList; only the path the caller passes
     * differs.
     */
    @GET
    Call<ClubsList> getClubsSuggestion(@Url String path);

    @GET("clubs/{id}")
    Call<Club> getClub(@Path("id") long clubId);

    /**
     * Fetches a Club from a caller-supplied path instead of clubs/{id}.
     */
    @GET
    Call<Club> getClubTemp(@Url String path);

    /**
     * Issues the same DELETE on clubs/{id}/athletes as rejectClub below.
     */
    @DELETE("clubs/{id}/athletes")
    Call<Void> leaveClub(@Path("id") long clubId);

    @GET
    Call<UsersList> getClubUsersRanking(@Url String path);

    @GET
    Call<UsersList> getClubCoachs(@Url String path);

    @GET
    Call<UsersList> getClubAthletes(@Url String path);

    @GET
    Call<PartnersList> getPartners(@Url String path);

    /**
     * Two placeholders are filled, so club 3 and partner 9 give clubs/3/partners/9, with the
     * request object as the body.
     */
    @POST("clubs/{id}/partners/{partner_id}")
    Call<Void> contactPartner(@Path("id") long clubId, @Path("partner_id") long partnerId, @Body PartnerRequest request);

    @POST("clubs/{id}/reports")
    Call<Void> reportClub(@Path("id") long clubId, @Body ClubReport report);

    @POST("clubs/{id}/requests")
    Call<Void> requestContentsClub(@Path("id") long clubId, @Body ClubRequestContents request);

    /**
     * Joins with no body; the overload below sends a ClubCode body to the same path.
     */
    @POST("clubs/{id}/athletes")
    Call<Void> joinClub(@Path("id") long clubId);

    @POST("clubs/{id}/athletes")
    Call<Void> joinClub(@Path("id") long clubId, @Body ClubCode code);

    /**
     * Sends the same bodiless POST as the one-argument joinClub, so the server receives identical
     * requests for both.
     */
    @POST("clubs/{id}/athletes")
    Call<Void> acceptClub(@Path("id") long clubId);

    @DELETE("clubs/{id}/athletes")
    Call<Void> rejectClub(@Path("id") long clubId);

    /**
     * Answers with an Identification for the given club.
     */
    @GET("clubs/{id}/identifications")
    Call<Identification> getQRCodeIdentification(@Path("id") long clubId);

    @POST("clubs/{id}/discovery")
    Call<Void> discoveryClub(@Path("id") long clubId, @Body Discovery request);
}
