/*
 * Declares the booking API contract: calendar, clubs, types, coaches, groups and booking lists,
 * plus subscribing, cancelling and updating bookings and their waiting lists, and booking-account
 * signup, login and password reset. Each call takes a listener whose onResult carries the data and
 * whose onFailure gets a GenericException. Subscribe, update, signup and login calls report only a
 * ResultCode, while unsubscribeBooking and forgotBookingPassword also pass a
 * ResponseStringMessage. Calls return Object, and the calls that change a booking take an isSync
 * flag. The FILTER_BY_* and SERVICE_BOOKING strings are implicitly public static final constants.
 */
package com.nornetia.network;

import com.nornetia.model.Location;
import com.nornetia.model.booking.Booking;
import com.nornetia.model.booking.BookingClubsList;
import com.nornetia.model.booking.BookingCoachesList;
import com.nornetia.model.booking.BookingGroupsList;
import com.nornetia.model.booking.BookingTypesList;
import com.nornetia.model.booking.IBookingsList;
import com.nornetia.model.booking.MineBookingsList;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.network.error.GenericException;

import java.util.List;

/**
 * Extending RestApiBase makes every implementation Serializable and gives it ResultCode and the
 * lat/lng filter keys.
 */
public interface RestApiBooking extends RestApiBase {

	/**************
	 * FILTER KEY *
	 **************/
	public static final String FILTER_BY_COACH_ID = "coach_id";
	/**
	 * Booking filter key names that sit alongside RestApiBase's lat and lng keys; all are plain
	 * string constants.
	 */
	public static final String FILTER_BY_TYPE_ID = "type_id";
	public static final String FILTER_BY_CLUB_ID = "club_id";
	public static final String FILTER_BY_GROUP_ID = "group_id";
	public static final String FILTER_BY_DATE = "date";
	public static final String FILTER_BY_LOCATION = "location";

	/******************
	 * SERVICE OF API *
	 ******************/

	public static final String SERVICE_BOOKING = "bookings";

	/********************************
	 * REQUEST LISTENER CALENDAR *
	 ********************************/

	public static interface OnGetCalendarListener {

		// SUCCESS
		public void onResult(final String htmlCalendar);

		// ERROR
		public void onFailure(final GenericException exception);
	}

	/********************
	 * REQUEST LISTENER *
	 ********************/
	// BOOKING CLUBS
	public static interface OnGetBookingClubsListener {

		// SUCCESS
		public void onResult(final BookingClubsList bookingClubs);

		// FAILURE
		public void onFailure(GenericException exception);

	}

	// BOOKING TYPES
	public static interface OnGetBookingTypesListener {

		// SUCCESS
		public void onResult(final BookingTypesList bookingTypes);

		// FAILURE
		public void onFailure(GenericException exception);

	}

	// BOOKING COACHES
	public static interface OnGetBookingCoachesListener {

		// SUCCESS
		public void onResult(final BookingCoachesList bookingCoaches);

		// FAILURE
		public void onFailure(GenericException exception);

	}

	// BOOKING GROUPS
	public static interface OnGetBookingGroupsListener {

		// SUCCESS
		public void onResult(final BookingGroupsList bookingGroups);

		// FAILURE
		public void onFailure(GenericException exception);

	}


	// ALL BOOKINGS
	public static interface OnGetBookingsListListener {

		// SUCCESS
		public void onResult(final IBookingsList bookings);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// MINE BOOKINGS
	public static interface OnGetMineBookingsListListener {

		// SUCCESS
		public void onResult(final MineBookingsList mineBookings);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// BOOKING
	public static interface OnGetBookingListener {

		// SUCCESS
		public void onResult(final Booking booking);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// SUBSCRIBE BOOKING
	public static interface OnSubscribeBookingListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// SUBSCRIBE BOOKING WAITING LIST
	public static interface OnSubscribeBookingWaitingListListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// UNSUBSCRIBE BOOKING
	public static interface OnUnsubscribeBookingListener {

		// SUCCESS
		public void onResult(final ResponseStringMessage message, final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// UNSUBSCRIBE BOOKING WAITING LIST
	public static interface OnUnsubscribeBookingWaitingListListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// UPDATE SUBSCRIBE BOOKING
	public static interface OnUpdateSubscribeBookingListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// UPDATE SUBSCRIBE BOOKING WAITING LIST
	public static interface OnUpdateSubscribeBookingWaitingListListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// SIGN UP BOOKING
	public static interface OnSignupBookingListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// LOGIN BOOKING
	public static interface OnLoginBookingListener {

		// SUCCESS
		public void onResult(final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	// FORGOT PASSWORD BOOKING
	public static interface OnForgotBookingPasswordListener {

		// SUCCESS
		public void onResult(final ResponseStringMessage message, final ResultCode result);

		// FAILURE
		public void onFailure(final GenericException exception);

	}

	/*****************************
	 * FUNCTIONS TO IMPLEMENTS *
	 *****************************/

	/*****************
	 * GET CALENDAR *
	 ****************/

	public Object getCalendar(final OnGetCalendarListener listener, final long clubId, final String date);

	/*****************
	 * GET BOOKINGS *
	 ****************/

	public Object getBookingClubs(final OnGetBookingClubsListener listener);

	/**
	 * Asks for the booking types of one club, narrowed by a free-text query; results arrive as a
	 * BookingTypesList.
	 */
	public Object getBookingTypes(final OnGetBookingTypesListener listener, final long bookingClubId, final String query);

	/**
	 * Asks for the coaches of one club; results arrive as a BookingCoachesList.
	 */
	public Object getBookingCoaches(final OnGetBookingCoachesListener listener, final long bookingClubId);

	/**
	 * Asks for the groups of one club; results arrive as a BookingGroupsList.
	 */
	public Object getBookingGroups(final OnGetBookingGroupsListener listener, final long bookingClubId);

	/**
	 * Club and coach ids are longs, while type and group ids and the date are strings; further
	 * query values go in the UrlParameter list, and the Location is passed along; results arrive
	 * as an IBookingsList.
	 */
	public Object getBookingsList(final OnGetBookingsListListener listener, final long bookingClubId, final String bookingTypeId, final String bookingGroupId, final String date, final List<UrlParameter> params,
								  final Location location, final long idCoach);

	/**
	 * isHistory asks for the booking history rather than the current bookings.
	 */
	public Object getMineBookingsList(final OnGetMineBookingsListListener listener, final boolean isHistory);

	/*************
	 * SUBSCRIBE *
	 ************/

	public Object getBooking(final OnGetBookingListener listener, final long clubId, final String bookingId, final boolean isSync);

	/**
	 * bookingId is the booking's id within the club; slotId is sent as the request body's location.
	 */
	public Object subscribeBooking(final OnSubscribeBookingListener listener, final long clubId, final String bookingId, final String slotId, final boolean isSync);

	/**
	 * The waiting-list counterpart of subscribeBooking, taking the same club, booking and slot
	 * ids; the listener gets only a ResultCode.
	 */
	public Object subscribeBookingWaitingList(final OnSubscribeBookingWaitingListListener listener, final long clubId, final String bookingId, final String slotId, final boolean isSync);

	/**
	 * Cancellation works by club id and booking id, with no request body.
	 */
	public Object unsubscribeBooking(final OnUnsubscribeBookingListener listener, final long clubId, final String bookingId, final boolean isSync);

	/**
	 * The waiting-list counterpart of unsubscribeBooking; unlike that call, its listener gets only
	 * a ResultCode and no message.
	 */
	public Object unsubscribeBookingWaitingList(final OnUnsubscribeBookingWaitingListListener listener, final long clubId, final String bookingId, final boolean isSync);

	/**
	 * Updates an existing subscription to the booking.
	 */
	public Object updateSubscribeBooking(final OnUpdateSubscribeBookingListener listener, final long clubId, final String bookingId, final String slotId, final boolean isSync);

	/**
	 * The waiting-list counterpart of updateSubscribeBooking, taking the same ids and slot.
	 */
	public Object updateSubscribeBookingWaitingList(final OnUpdateSubscribeBookingWaitingListListener listener, final long clubId, final String bookingId, final String slotId, final boolean isSync);

	/**************
	 * SIGNUP *
	 *************/

	public Object signupBooking(final OnSignupBookingListener listener, final long clubId, final String email, final String password);

	/**************
	 * LOGIN / FORGOT PASSWORD *
	 *************/

	public Object loginBooking(final OnLoginBookingListener listener, final long clubId, final String email, final String password);

	/**
	 * Takes only the club id and no email; the listener receives a ResponseStringMessage together
	 * with a ResultCode.
	 */
	public Object forgotBookingPassword(final OnForgotBookingPasswordListener listener, final long clubId);

}
