/*
 * Retrofit declarations for the booking endpoints. They cover club-scoped lists, details, calendar
 * export, attendance and waiting-list changes, types, coaches and groups, plus the current user's
 * bookings and the booking login, signup and password-reset calls. Each method only describes a
 * request: a caller executes the returned Call, and path values are filled from the club and
 * booking identifiers.
 */
package com.nornetia.network.retrofit;

import com.nornetia.model.booking.Booking;
import com.nornetia.model.booking.BookingClubsList;
import com.nornetia.model.booking.BookingCoachesList;
import com.nornetia.model.booking.BookingGroupsList;
import com.nornetia.model.booking.BookingRequestParams;
import com.nornetia.model.booking.BookingTypesList;
import com.nornetia.model.booking.BookingsList;
import com.nornetia.model.booking.BookingsListUjai;
import com.nornetia.model.booking.LoginSignupBookingRequestParams;
import com.nornetia.model.booking.MineBookingsList;
import com.nornetia.model.user.ResponseStringMessage;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface RestApiBookingMapping {

    /**
     * type_id and date are query parameters, and Retrofit leaves out a query whose value is null.
     */
    @GET("bookings/{club_id}")
    Call<BookingsList> getBookingsList(@Path("club_id") long pClubId,
                                       @Query("type_id") String pTypeId,
                                       @Query("date") String pDates);

    /**
     * Reads the same response type from a caller-supplied address in place of the templated path;
     * Retrofit resolves a relative address against the base URL.
     */
    @GET
    Call<BookingsList> getBookingsList(@Url String pUrl);

    /**
     * BookingsListUjai has no templated path, so it is fetched only from a caller-supplied
     * address.
     */
    @GET
    Call<BookingsListUjai> getBookingsListUjai(@Url String url);

    @GET("bookings/{club_id}/{booking_id}")
    Call<Booking> getBooking(@Path("club_id") long pClubId,
                             @Path("booking_id") String pBookingId);

    @GET
    Call<Booking> getBooking(@Url String pUrl);

    @GET("bookings/{club_id}/{booking_id}/icalendar")
    @Streaming
    Call<String> getCalendar(@Path("club_id") long pClubId,
                             @Path("booking_id") String pServiceId);

    /**
     * PUT creates the attendance on this path; updateSubscribeBooking sends PATCH and
     * unsubscribeBooking sends DELETE to the same path. Void results carry no body, so callers
     * learn the outcome only from the status code.
     */
    @PUT("bookings/{club_id}/{booking_id}/attendees")
    Call<Void> subscribeBooking(@Path("club_id") long pClubId,
                                @Path("booking_id") String pBookingId,
                                @Body BookingRequestParams pBookingrequestParams);

    @PATCH("bookings/{club_id}/{booking_id}/attendees")
    Call<Void> updateSubscribeBooking(@Path("club_id") long pClubId,
                                      @Path("booking_id") String pBookingId,
                                      @Body BookingRequestParams pBookingrequestParams);

    @PUT("bookings/{club_id}/{booking_id}/waitinglists")
    Call<Void> subscribeBookingWaitingList(@Path("club_id") long pClubId,
                                           @Path("booking_id") String pBookingId,
                                           @Body BookingRequestParams pBookingrequestParams);

    /**
     * Uses the waitinglists path, like subscribeBookingWaitingList.
     */
    @PATCH("bookings/{club_id}/{booking_id}/waitinglists")
    Call<Void> updateSubscribeBookingWaitingList(@Path("club_id") long pClubId,
                                                 @Path("booking_id") String pBookingId,
                                                 @Body BookingRequestParams pBookingrequestParams);

    /**
     * Unlike unsubscribeBooking, leaving the waiting list returns no body.
     */
    @DELETE("bookings/{club_id}/{booking_id}/waitinglists")
    Call<Void> unsubscribeBookingWaitingList(@Path("club_id") long pClubId,
                                             @Path("booking_id") String pBookingId);

    /**
     * The only attendance change here that returns a body, read as a ResponseStringMessage.
     */
    @DELETE("bookings/{club_id}/{booking_id}/attendees")
    Call<ResponseStringMessage> unsubscribeBooking(@Path("club_id") long pClubId,
                                                   @Path("booking_id") String pBookingId);

    /**
     * keyword is sent as a query parameter and is left out when null.
     */
    @GET("bookings/{club_id}/types")
    Call<BookingTypesList> getBookingTypes(@Path("club_id") long pClubId,
                                           @Query("keyword") String pKeyword);

    @GET
    Call<BookingTypesList> getBookingTypes(@Url String pUrl);

    @GET("bookings/{club_id}/coaches")
    Call<BookingCoachesList> getBookingCoaches(@Path("club_id") long pClubId);

    @GET("bookings/{club_id}/groups")
    Call<BookingGroupsList> getBookingGroups(@Path("club_id") long pClubId);

    /**
     * The only booking-list call here that takes no club id.
     */
    @GET("bookings/clubs")
    Call<BookingClubsList> getBookingClubs();

    @GET("users/me/bookings")
    Call<MineBookingsList> getBookingsMineList();

    @GET("users/me/bookings/history")
    Call<MineBookingsList> getBookingsMineHistoryList();

    @GET
    Call<MineBookingsList> getBookingsMineList(@Url String pUrl);

    /**
     * Login and signup post the same LoginSignupBookingRequestParams body for a club; only the
     * path differs, and neither returns a body.
     */
    @POST("bookings/{club_id}/users/login")
    Call<Void> loginBooking(@Path("club_id") long pClubId,
                            @Body LoginSignupBookingRequestParams pBody);

    @POST("bookings/{club_id}/users")
    Call<Void> signupBooking(@Path("club_id") long pClubId,
                             @Body LoginSignupBookingRequestParams pBody);

    /**
     * Sends no body; the reply is read as a ResponseStringMessage.
     */
    @POST("bookings/{club_id}/forgot_password")
    Call<ResponseStringMessage> forgotBookingPassword(@Path("club_id") long pClubId);

}
