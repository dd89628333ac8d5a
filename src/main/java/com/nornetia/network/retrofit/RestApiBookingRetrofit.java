/*
 * Wraps the booking endpoints of the REST API. Each public method stores the caller's listener in
 * a field for that operation, builds a RestApiBookingMapping service from the core's client,
 * creates a Retrofit Call and passes it, with an anonymous ResponseInterface, to the base class's
 * onSyncResponse or onAsyncResponse helper. The handler turns the outcome into either a typed
 * result or a GenericException for the stored listener, and the Call is returned so the caller can
 * cancel it. Read operations skip their callbacks once the call is cancelled. The subscription,
 * waiting-list, login, signup and forgot-password operations forward every outcome and map
 * particular HTTP status codes onto a ResultCode. getBookingsList is the only method that
 * assembles its own URL, and it switches response model for the Ujai white label.
 */
package com.nornetia.network.retrofit;

import android.text.TextUtils;

import com.nornetia.model.Location;
import com.nornetia.model.StatusError;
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
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.RestCore;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemCoachFilterAdapter;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.NetworkUtils;

import java.util.List;

import retrofit2.Call;

/**
 * One instance serves every booking operation. The anonymous handlers read the listener fields
 * when the response arrives; they do not capture the listener argument. So if the same operation
 * starts again before the earlier one finishes, both responses go to the newer listener.
 */
public class RestApiBookingRetrofit extends RestApiBaseRetrofit implements RestApiBooking {

    /**
     * Each field holds the listener of the latest call of one operation. It is written at the
     * start of that operation and read only inside its response handlers, and nothing in this
     * class resets it to null afterwards.
     */
    private OnForgotBookingPasswordListener mOnForgotBookingPasswordListener;
    private OnSignupBookingListener mOnSignupBookingListener;
    private OnLoginBookingListener mOnLoginBookingListener;
    private OnGetBookingListener mOnGetBookingListener;
    private OnSubscribeBookingListener mOnSubscribeBookingListener;
    private OnGetBookingsListListener mOnGetBookingsListListener;
    private OnGetMineBookingsListListener mOnGetMineBookingsListListener;
    private OnSubscribeBookingWaitingListListener mOnSubscribeBookingWaitingListListener;
    private OnUnsubscribeBookingWaitingListListener mOnUnsubscribeBookingWaitingListListener;
    private OnGetBookingGroupsListener mOnGetBookingGroupsListener;
    private OnGetBookingCoachesListener mOnGetBookingCoachesListener;
    private OnGetBookingTypesListener mOnGetBookingTypesListener;
    private OnGetBookingClubsListener mOnGetBookingClubsListener;
    private OnGetCalendarListener mOnGetCalendarListener;
    private OnUnsubscribeBookingListener mOnUnsubscribeBookingListener;
    private OnUpdateSubscribeBookingListener mOnUpdateSubscribeBookingListener;
    private OnUpdateSubscribeBookingWaitingListListener mOnUpdateSubscribeBookingWaitingListListener;

    /**
     * Passes the core to the base class. Every method below gets its Retrofit client from it
     * through mRestCore.
     */
    public RestApiBookingRetrofit(RestCore core) {
        super(core);
    }

    /**
     * Fetches the calendar of a club for a date and hands the body to the listener as a String,
     * not as a parsed model. Unlike the other methods it asks the core for its client with
     * getClient(false). It only takes the onSyncResponse path, with no flag to choose the async
     * helper.
     */
    @Override
    public Call getCalendar(OnGetCalendarListener listener, final long clubId, final String date) {
        mOnGetCalendarListener = listener;
        final Call call = mRestCore.getClient(false).create(RestApiBookingMapping.class).getCalendar(clubId, date);
        onSyncResponse(call, new ResponseInterface<String>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, String feed) {

                // If the caller has cancelled the returned Call, this guard keeps the listener
                // from hearing anything. The same guard wraps every callback of the read
                // operations down to getBooking.
                if (call != null && !call.isCanceled()) {
                    mOnGetCalendarListener.onResult(feed);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                // A response the base helper treats as a failure arrives here with its status code
                // and parsed StatusError. Both go into one GenericException, so listeners handle a
                // single failure type.
                if (call != null && !call.isCanceled()) {
                    mOnGetCalendarListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A Throwable raised for the call is wrapped in a GenericException too, through
                // the other constructor, and reaches the same onFailure as a status failure.
                if (call != null && !call.isCanceled()) {
                    mOnGetCalendarListener.onFailure(new GenericException(throwable));
                }
            }
        });
        // Returned so the caller can cancel the request. Cancelling suppresses the guarded
        // callbacks above.
        return call;
    }

    /**
     * Lists the clubs available for booking. It takes no club id, uses the default client and,
     * like getCalendar, always goes through the sync helper.
     */
    @Override
    public Call getBookingClubs(OnGetBookingClubsListener listener) {
        mOnGetBookingClubsListener = listener;
        final Call call = mRestCore.getClient().create(RestApiBookingMapping.class).getBookingClubs();
        onSyncResponse(call, new ResponseInterface<BookingClubsList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BookingClubsList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingClubsListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingClubsListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingClubsListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Loads the booking types of one club for a date. The async helper receives the call plus a
     * client fetched from the core again at that point, separate from the one used to create the
     * service.
     */
    @Override
    public Call getBookingTypes(OnGetBookingTypesListener listener, final long clubId, String date) {
        mOnGetBookingTypesListener = listener;
        final Call call = mRestCore.getClient().create(RestApiBookingMapping.class).getBookingTypes(clubId, date);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BookingTypesList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BookingTypesList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingTypesListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingTypesListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingTypesListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Loads the coaches of one club. It follows the same async flow as getBookingTypes and differs
     * only in the mapping method and the result model.
     */
    @Override
    public Call getBookingCoaches(OnGetBookingCoachesListener listener, final long clubId) {
        mOnGetBookingCoachesListener = listener;
        final Call call = mRestCore.getClient().create(RestApiBookingMapping.class).getBookingCoaches(clubId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BookingCoachesList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BookingCoachesList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingCoachesListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingCoachesListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingCoachesListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Loads the groups of one club with the same async flow and cancellation guard as the coaches
     * and types requests.
     */
    @Override
    public Call getBookingGroups(OnGetBookingGroupsListener listener, final long clubId) {
        mOnGetBookingGroupsListener = listener;
        final Call call = mRestCore.getClient().create(RestApiBookingMapping.class).getBookingGroups(clubId);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BookingGroupsList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BookingGroupsList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingGroupsListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingGroupsListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingGroupsListener.onFailure(new GenericException(throwable));
                }
            }
        });
        return call;
    }

    /**
     * Builds the bookings URL as a string instead of relying on mapped path parameters, then picks
     * the response model by white label. Each formatUrlParameters step takes the URL returned by
     * the previous one, so later parameters are added to earlier ones. Example: outside the white
     * label, with typeId "3", an empty groupId, a null location and coachId equal to ALL_COACHES,
     * the URL gains type_id, date and the entries of urlParameterList, but no group_id, location
     * or coach_id.
     */
    @Override
    public Call getBookingsList(OnGetBookingsListListener listener, final long clubId, String typeId, String groupId,
                                String date, List<UrlParameter> urlParameterList, Location location, long coachId) {
        mOnGetBookingsListListener = listener;

        RestApiBookingMapping mapping = mRestCore.getClient().create(RestApiBookingMapping.class);

        // Starts from the server's bookings URL for the given club. Every filter below is layered
        // onto this string.
        String url = NetworkUtils.getBaseServerUrl("bookings", clubId);

        // The type filter is added only outside the white label and only when the value is
        // non-empty. TextUtils.isEmpty treats both null and "" as empty, so either one skips the
        // parameter.
        if (!HelpUtils.isUjaiWhiteLabel() && !TextUtils.isEmpty(typeId)) {
            url = NetworkUtils.formatUrlParameters(url, "type_id", typeId);
        }

        // The group filter follows the same rule as the type filter, so the white label never
        // sends group_id even when a group is given.
        if (!HelpUtils.isUjaiWhiteLabel() && !TextUtils.isEmpty(groupId)) {
            url = NetworkUtils.formatUrlParameters(url, "group_id", groupId);
        }

        // The date is added unconditionally, even when it is null or empty. How such a value
        // appears in the URL depends on formatUrlParameters.
        url = NetworkUtils.formatUrlParameters(url, "date", date);

        // The caller's extra parameters are added after the date, in the order the list holds
        // them.
        url = NetworkUtils.formatUrlParameters(url, urlParameterList);

        // The location goes in as a two-element array, latitude first and longitude second. It is
        // left out entirely when no location is given.
        if (location != null) {
            url = NetworkUtils.formatUrlParameters(url, "location", new double[]{location.lat, location.lng});
        }

        // ALL_COACHES from the coach filter adapter marks "no coach filter". Any other id,
        // including 0 if it differs from that constant, adds coach_id.
        if (coachId != ItemCoachFilterAdapter.ALL_COACHES) {
            url = NetworkUtils.formatUrlParameters(url, "coach_id", coachId);
        }

        /**
         * Ujai white label fetches its own bookings list type
         */
        if (HelpUtils.isUjaiWhiteLabel()) {
            // This branch returns early, so the BookingsList request below is never made for the
            // white label. Both branches report to the same listener field, whose onResult must
            // therefore accept both BookingsListUjai and BookingsList.
            final Call call = mapping.getBookingsListUjai(url);
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BookingsListUjai>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, BookingsListUjai list) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingsListListener.onResult(list);
                    }
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingsListListener.onFailure(new GenericException(statusCode, statusError));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingsListListener.onFailure(new GenericException(throwable));
                    }
                }
            });

            return call;
        }

        // The non-white-label path sends the same assembled URL to a different mapping method and
        // parses the body as BookingsList.
        final Call call = mapping.getBookingsList(url);
        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<BookingsList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, BookingsList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingsListListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetBookingsListListener.onFailure(new GenericException(throwable));
                }
            }
        });

        return call;
    }

    /**
     * isHistory selects between two mapped endpoints. Both yield MineBookingsList, so one handler
     * serves either choice.
     */
    @Override
    public Call getMineBookingsList(OnGetMineBookingsListListener listener, boolean isHistory) {
        mOnGetMineBookingsListListener = listener;

        RestApiBookingMapping mapping = mRestCore.getClient().create(RestApiBookingMapping.class);

        // Declared final and assigned in exactly one branch, so the anonymous handler below can
        // read it for the cancellation check.
        final Call call;
        if (isHistory) {
            call = mapping.getBookingsMineHistoryList();
        } else {
            call = mapping.getBookingsMineList();
        }

        onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<MineBookingsList>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, MineBookingsList list) {
                if (call != null && !call.isCanceled()) {
                    mOnGetMineBookingsListListener.onResult(list);
                }
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {
                if (call != null && !call.isCanceled()) {
                    mOnGetMineBookingsListListener.onFailure(new GenericException(statusCode, statusError));
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (call != null && !call.isCanceled()) {
                    mOnGetMineBookingsListListener.onFailure(new GenericException(throwable));
                }
            }
        });

        return call;
    }

    /**
     * Fetches a single booking. isSync only decides which base helper runs the call. The two
     * handler bodies are identical, including the cancellation guard.
     */
    @Override
    public Call getBooking(OnGetBookingListener listener, final long clubId, final String bookingId, boolean isSync) {
        mOnGetBookingListener = listener;
        final Call call = mRestCore.getClient().create(RestApiBookingMapping.class).getBooking(clubId, bookingId);
        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Booking>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Booking feed) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onResult(feed);
                    }
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onFailure(new GenericException(statusCode, statusError));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onFailure(new GenericException(throwable));
                    }
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Booking>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Booking feed) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onResult(feed);
                    }
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onFailure(new GenericException(statusCode, statusError));
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (call != null && !call.isCanceled()) {
                        mOnGetBookingListener.onFailure(new GenericException(throwable));
                    }
                }
            });
        }

        return call;
    }

    /**
     * Subscribes to a booking, sending the email in a BookingRequestParams body. The response has
     * no body (Void), so the outcome depends only on the status code.
     */
    @Override
    public Call subscribeBooking(OnSubscribeBookingListener listener, final long clubId, final String bookingId,
                                 String email, final boolean isSync) {
        mOnSubscribeBookingListener = listener;

        final Call<Void> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .subscribeBooking(clubId, bookingId, new BookingRequestParams(email));

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    // Only 204 counts as SUCCESS. Any other status that still reaches
                    // onSuccessful, for example 200, is reported as ERROR through onResult, not
                    // through onFailure. There is no isCanceled guard here, unlike the read
                    // operations.
                    mOnSubscribeBookingListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnSubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnSubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            // The sync path repeats the async handler exactly, with the same 204 rule.
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnSubscribeBookingListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnSubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnSubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Updates an existing booking subscription with a new BookingRequestParams built from the
     * email. It uses the same flow, the same 204-only success rule and no cancellation guard, just
     * like subscribeBooking.
     */
    @Override
    public Call updateSubscribeBooking(OnUpdateSubscribeBookingListener listener, final long clubId, final String bookingId, String email, final boolean isSync) {
        mOnUpdateSubscribeBookingListener = listener;

        final Call<Void> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .updateSubscribeBooking(clubId, bookingId, new BookingRequestParams(email));

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUpdateSubscribeBookingListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUpdateSubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUpdateSubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUpdateSubscribeBookingListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUpdateSubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUpdateSubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Cancels a booking subscription. This endpoint returns a ResponseStringMessage, which is
     * passed to the listener together with the result code.
     */
    @Override
    public Call unsubscribeBooking(OnUnsubscribeBookingListener listener, final long clubId, final String bookingId, final boolean isSync) {
        mOnUnsubscribeBookingListener = listener;

        final Call<ResponseStringMessage> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .unsubscribeBooking(clubId, bookingId);

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<ResponseStringMessage>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, ResponseStringMessage feed) {

                    // Both 200 and 204 count as SUCCESS here. A 202, for instance, yields ERROR
                    // but still comes with whatever message body was parsed.
                    mOnUnsubscribeBookingListener.onResult(feed, (statusCode == 204 || statusCode == 200) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUnsubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUnsubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<ResponseStringMessage>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, ResponseStringMessage feed) {

                    mOnUnsubscribeBookingListener.onResult(feed, (statusCode == 204 || statusCode == 200) ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUnsubscribeBookingListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUnsubscribeBookingListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Joins the waiting list of a booking by sending the email in BookingRequestParams. Only a 204
     * response yields SUCCESS.
     */
    @Override
    public Call subscribeBookingWaitingList(OnSubscribeBookingWaitingListListener listener, final long clubId, final String bookingId,
                                            String email, final boolean isSync) {
        mOnSubscribeBookingWaitingListListener = listener;

        final Call<Void> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .subscribeBookingWaitingList(clubId, bookingId, new BookingRequestParams(email));

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnSubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnSubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnSubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnSubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnSubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnSubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Updates a waiting-list subscription. It mirrors subscribeBookingWaitingList, including the
     * 204-only rule and both helper paths.
     */
    @Override
    public Call updateSubscribeBookingWaitingList(OnUpdateSubscribeBookingWaitingListListener listener, final long clubId, final String bookingId,
                                                  String email, final boolean isSync) {
        mOnUpdateSubscribeBookingWaitingListListener = listener;

        final Call<Void> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .updateSubscribeBookingWaitingList(clubId, bookingId, new BookingRequestParams(email));

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUpdateSubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUpdateSubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUpdateSubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUpdateSubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUpdateSubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUpdateSubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Leaves a booking's waiting list. Unlike unsubscribeBooking, the response is Void, no message
     * is passed on, and only 204 counts as SUCCESS.
     */
    @Override
    public Call unsubscribeBookingWaitingList(OnUnsubscribeBookingWaitingListListener listener, final long clubId, final String bookingId, final boolean isSync) {
        mOnUnsubscribeBookingWaitingListListener = listener;

        final Call<Void> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .unsubscribeBookingWaitingList(clubId, bookingId);

        if (!isSync) {
            onAsyncResponse(call, mRestCore.getClient(), new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUnsubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUnsubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUnsubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        } else {
            onSyncResponse(call, new ResponseInterface<Void>() {
                @Override
                public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                    mOnUnsubscribeBookingWaitingListListener.onResult(statusCode == 204 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
                }

                @Override
                public void onFailure(int statusCode, StatusError statusError) {

                    mOnUnsubscribeBookingWaitingListListener.onFailure(new GenericException(statusCode, statusError));
                }

                @Override
                public void onFailure(Throwable throwable) {

                    mOnUnsubscribeBookingWaitingListListener.onFailure(new GenericException(throwable));
                }
            });
        }

        return call;
    }

    /**
     * Logs in to a club's booking account. It fills LoginSignupBookingRequestParams directly
     * through its public fields and always runs through the sync helper.
     */
    @Override
    public Call loginBooking(OnLoginBookingListener listener, final long clubId, String email, String password) {
        mOnLoginBookingListener = listener;

        RestApiBookingMapping service = mRestCore.getClient().create(RestApiBookingMapping.class);

        LoginSignupBookingRequestParams requestParams = new LoginSignupBookingRequestParams();
        requestParams.password = password;
        requestParams.email = email;

        final Call<Void> call = service.loginBooking(clubId, requestParams);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                // Login succeeds only on 200. A 204 reaching onSuccessful would be reported as
                // ERROR.
                mOnLoginBookingListener.onResult(statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {

                mOnLoginBookingListener.onFailure(new GenericException(statusCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {

                mOnLoginBookingListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    /**
     * Creates a booking account for a club, with the same request body and sync-only flow as
     * loginBooking.
     */
    @Override
    public Call signupBooking(OnSignupBookingListener listener, final long clubId, String email, String password) {
        mOnSignupBookingListener = listener;

        RestApiBookingMapping service = mRestCore.getClient().create(RestApiBookingMapping.class);

        LoginSignupBookingRequestParams requestParams = new LoginSignupBookingRequestParams();
        requestParams.password = password;
        requestParams.email = email;

        final Call<Void> call = service.signupBooking(clubId, requestParams);

        onSyncResponse(call, new ResponseInterface<Void>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, Void feed) {

                // Signup expects 201, so a 200 reaching onSuccessful is reported as ERROR. This is
                // a different code from login's 200.
                mOnSignupBookingListener.onResult(statusCode == 201 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {

                mOnSignupBookingListener.onFailure(new GenericException(statusCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {

                mOnSignupBookingListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

    /**
     * Requests a password reset for a club's booking account. Only the club id is sent; no email
     * or body goes with the request.
     */
    @Override
    public Call forgotBookingPassword(OnForgotBookingPasswordListener listener, final long clubId) {
        mOnForgotBookingPasswordListener = listener;

        final Call<ResponseStringMessage> call = mRestCore.getClient().create(RestApiBookingMapping.class)
                .forgotBookingPassword(clubId);

        onSyncResponse(call, new ResponseInterface<ResponseStringMessage>() {
            @Override
            public void onSuccessful(int statusCode, Pagination pagination, ResponseStringMessage feed) {

                // A 200 response yields SUCCESS along with the parsed message. Other successful
                // codes return the message with ERROR.
                mOnForgotBookingPasswordListener.onResult(feed, statusCode == 200 ? RestApiBase.ResultCode.SUCCESS : RestApiBase.ResultCode.ERROR);
            }

            @Override
            public void onFailure(int statusCode, StatusError statusError) {

                mOnForgotBookingPasswordListener.onFailure(new GenericException(statusCode, statusError));
            }

            @Override
            public void onFailure(Throwable throwable) {

                mOnForgotBookingPasswordListener.onFailure(new GenericException(throwable));
            }
        });

        return call;
    }

}
