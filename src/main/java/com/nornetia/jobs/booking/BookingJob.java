/*
 * Runs booking operations as background jobs and reports each outcome on the default EventBus:
 * subscribing, joining a waiting list, unsubscribing, account login and signup, password reset and
 * calendar download. Static factories pick one of four private constructors, and each one fixes an
 * Action and fills only the fields that action reads. onRunTreatment switches on that Action,
 * calls the matching RestApiBooking method, and posts a result event from its callback. Subscribe
 * and unsubscribe results also trigger consolidateBooking, which refetches the booking. When the
 * queue gives up, onCancel posts the same event type with success false.
 */
package com.nornetia.jobs.booking;

import android.net.Uri;

import com.nornetia.jobs.BaseJob;
import com.nornetia.model.booking.Booking;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.user.ResponseStringMessage;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.error.GenericException;
import com.nornetia.util.FileUtils;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;

/**
 * One job runs one Action; mAction is final and set in every constructor, so the switches in
 * onRunTreatment and onCancel always have a case to run.
 */
public class BookingJob extends BaseJob {

    /**
     * Returned by getRealRetryLimit, so BaseJob sees a limit of 10 runs for every action.
     */
    private static final int DEFAULT_RETRY_LIMIT = 10;
    /**
     * Used as the log tag, the job group and the job tag, so all booking jobs share one queue
     * group and can be found together by tag.
     */
    public static final String TAG = LogUtils.makeLogTag(BookingJob.class);
    private final Action mAction;
    /**
     * Echoed back in the subscribe and unsubscribe events so a listener can match a result to the
     * request that started it. Login, signup, password and calendar events do not carry it.
     */
    private long mUniqueId;
    private ClubPreview mClub;
    /**
     * Read only by the CALENDAR action; every other action takes the club id from mClub instead.
     */
    private long mClubId;
    private String mBookingName;
    private String mBookingId;
    /**
     * Sent only by the subscribe variants; the short subscribe factory leaves it null.
     */
    private String mPhoneNumber;
    private String mEmail;
    /**
     * Set only for ERP_LOGIN and ERP_SIGNUP, together with mEmail.
     */
    private String mPassword;
    private boolean mIsUpdate;
    /**
     * Read only in onCancel, where it can stop consolidateBooking after a 403 on subscribe or
     * unsubscribe.
     */
    private boolean mIsLoggedUserBookings;

    /**
     * UPDATE_* values have no factory of their own; the subscription constructor derives them from
     * an isUpdate flag.
     */
    protected enum Action {
        SUBSCRIBE, UPDATE_SUBSCRIBE, SUBSCRIBE_TO_WAITING_LIST, UPDATE_SUBSCRIBE_TO_WAITING_LIST, UNSUBSCRIBE, UNSUBSCRIBE_FROM_WAITING_LIST, FORGOT_ERP_LOGIN_PASSWORD, ERP_LOGIN, ERP_SIGNUP, CALENDAR
    }

    public static BookingJob subscribe(long uniqueId, ClubPreview club, String bookingName, String bookingId, boolean onWaitingList, boolean logged) {
        // Short form with no phone number and isUpdate false, so it yields SUBSCRIBE or
        // SUBSCRIBE_TO_WAITING_LIST only.
        return subscribe(uniqueId, club, bookingName, bookingId, onWaitingList, logged, null, false);
    }

    public static BookingJob subscribe(long uniqueId, ClubPreview club, String bookingName, String bookingId, boolean onWaitingList, boolean logged, String phoneNumber, boolean isUpdate) {
        // onWaitingList picks the waiting-list action; the constructor then turns it into the
        // UPDATE_ variant when isUpdate is true.
        return new BookingJob(uniqueId, club, bookingName, bookingId, onWaitingList ? Action.SUBSCRIBE_TO_WAITING_LIST : Action.SUBSCRIBE, logged, phoneNumber, isUpdate);
    }

    public static BookingJob unsubscribe(long uniqueId, ClubPreview club, String bookingName, String bookingId, boolean onWaitingList, boolean logged) {
        // Always passes isUpdate false, so an unsubscribe job never becomes an update action.
        return new BookingJob(uniqueId, club, bookingName, bookingId, onWaitingList ? Action.UNSUBSCRIBE_FROM_WAITING_LIST : Action.UNSUBSCRIBE, logged, null, false);
    }

    private BookingJob(long uniqueId, ClubPreview club, String bookingName, String bookingId, Action action, boolean loggedUserBookings, String phoneNumber, boolean isUpdate) {
        // Priority 1000 and a network requirement, grouped by TAG so booking jobs in the queue run
        // one after another.
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mIsUpdate = isUpdate;
        mPhoneNumber = phoneNumber;

        mBookingId = bookingId;
        mBookingName = bookingName;
        // Maps the requested action onto its update form when isUpdate is set. Example:
        // onWaitingList true and isUpdate true gives SUBSCRIBE_TO_WAITING_LIST, then
        // UPDATE_SUBSCRIBE_TO_WAITING_LIST. Any other action with isUpdate true becomes
        // UPDATE_SUBSCRIBE.
        mAction = isUpdate ? (action == Action.SUBSCRIBE_TO_WAITING_LIST ? Action.UPDATE_SUBSCRIBE_TO_WAITING_LIST : Action.UPDATE_SUBSCRIBE) : action;
        mUniqueId = uniqueId;
        mClub = club;
        mIsLoggedUserBookings = loggedUserBookings;
    }

    public static BookingJob login(long uniqueId, ClubPreview club, String email, String password) {
        // Reuses the email/password constructor, so mIsLoggedUserBookings stays false and
        // mBookingId stays null.
        return new BookingJob(uniqueId, club, email, password, Action.ERP_LOGIN);
    }

    public static BookingJob signup(long uniqueId, ClubPreview club, String email, String password) {
        return new BookingJob(uniqueId, club, email, password, Action.ERP_SIGNUP);
    }

    /**
     * Credential constructor shared by login and signup; only the Action differs between them.
     */
    private BookingJob(long uniqueId, ClubPreview club, String email, String password, Action action) {
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mPassword = password;
        mEmail = email;
        mUniqueId = uniqueId;
        mAction = action;
        mClub = club;
    }

    public static BookingJob getCalendar(long uniqueId, long clubId, String bookingId) {
        // The only factory that takes a raw club id instead of a ClubPreview, so mClub stays null
        // for calendar jobs.
        return new BookingJob(uniqueId, clubId, bookingId);
    }

    private BookingJob(long uniqueId, long clubId, String bookingId) {
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mUniqueId = uniqueId;
        mAction = Action.CALENDAR;
        mClubId = clubId;
        mBookingId = bookingId;
    }

    public static BookingJob forgotPassword(long uniqueId, ClubPreview club) {
        return new BookingJob(uniqueId, club);
    }

    /**
     * Password-reset constructor; only the club is needed, and its id is sent with the request.
     */
    private BookingJob(long uniqueId, ClubPreview club) {
        super(new Params(1000).requireNetwork().groupBy(TAG).addTags(TAG));
        mUniqueId = uniqueId;
        mAction = Action.FORGOT_ERP_LOGIN_PASSWORD;
        mClub = club;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        // Each case asks the web services module for a RestApiBooking and passes a listener.
        // onResult turns the result code into a success flag, where anything but ERROR counts as
        // success, and posts an event whose error code is -1. onFailure hands the exception to
        // BaseJob's treatFailedException.
        switch (mAction) {
            case SUBSCRIBE: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.subscribeBooking(new RestApiBooking.OnSubscribeBookingListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to subscribeBooking() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to subscribeBooking() #" + mBookingId);
                        }
                        // Refetches the booking before the subscribe event is posted, so listeners
                        // also get a ConsolidateEventJob with the server's view of the booking.
                        consolidateBooking();
                        // Success is true for any result code except ERROR. The two false flags
                        // mark this as a non-waiting-list, non-update subscription.
                        EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, false, false, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to subscribeBooking() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, mPhoneNumber, true);
                break;
            }
            case UPDATE_SUBSCRIBE: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.updateSubscribeBooking(new RestApiBooking.OnUpdateSubscribeBookingListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to updateSubscribeBooking() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to updateSubscribeBooking() #" + mBookingId);
                        }
                        // Update results skip consolidateBooking; only the event with isUpdate
                        // true is posted.
                        EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, false, true, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to updateSubscribeBooking() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, mPhoneNumber, true);
                break;
            }
            case UNSUBSCRIBE: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.unsubscribeBooking(new RestApiBooking.OnUnsubscribeBookingListener() {
                    @Override
                    public void onResult(ResponseStringMessage responseStringMessage, RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to unsubscribeBooking() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to unsubscribeBooking() #" + mBookingId);
                        }
                        consolidateBooking();
                        // Passes the server's message into the event when a response body came
                        // back, and null otherwise.
                        EventBus.getDefault().post(new UnsubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, -1, responseStringMessage != null ? responseStringMessage.message : null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to unsubscribeBooking() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, true);
                break;
            }
            case SUBSCRIBE_TO_WAITING_LIST: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.subscribeBookingWaitingList(new RestApiBooking.OnSubscribeBookingWaitingListListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to subscribeBookingWaitingList() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to subscribeBookingWaitingList() #" + mBookingId);
                        }
                        consolidateBooking();
                        // Same as SUBSCRIBE, but onWaitingList is true so listeners can tell the
                        // two results apart.
                        EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, true, false, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to subscribeBookingWaitingList() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, mPhoneNumber, true);
                break;
            }
            case UPDATE_SUBSCRIBE_TO_WAITING_LIST: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.updateSubscribeBookingWaitingList(new RestApiBooking.OnUpdateSubscribeBookingWaitingListListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to updateSubscribeBookingWaitingList() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to updateSubscribeBookingWaitingList() #" + mBookingId);
                        }
                        // Waiting-list update: both onWaitingList and isUpdate are true, and no
                        // consolidation is done.
                        EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, true, true, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to updateSubscribeBookingWaitingList() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, mPhoneNumber, true);
                break;
            }
            case UNSUBSCRIBE_FROM_WAITING_LIST: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.unsubscribeBookingWaitingList(new RestApiBooking.OnUnsubscribeBookingWaitingListListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to unsubscribeBookingWaitingList() #" + mBookingId);
                        } else {
                            LOGD(TAG, "Successful to unsubscribeBookingWaitingList() #" + mBookingId);
                        }
                        consolidateBooking();
                        // Unlike UNSUBSCRIBE, this listener gets no response message, so the
                        // event's message is always null.
                        EventBus.getDefault().post(new UnsubscribeEventJob(mUniqueId, resultCode != RestApiBase.ResultCode.ERROR, mClub, mBookingName, mBookingId, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to unsubscribeBookingWaitingList() #" + mBookingId + " " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mBookingId, true);
                break;
            }
            case ERP_LOGIN: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.loginBooking(new RestApiBooking.OnLoginBookingListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to loginBooking()");
                        } else {
                            LOGD(TAG, "Successful to loginBooking()");
                        }
                        // Login events carry only success, code and message; there is no uniqueId
                        // or club to match on.
                        EventBus.getDefault().post(new LoginBookingEventJob(resultCode != RestApiBase.ResultCode.ERROR, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to loginBooking() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mEmail, mPassword);
                break;
            }
            case ERP_SIGNUP: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.signupBooking(new RestApiBooking.OnSignupBookingListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to signupBooking()");
                        } else {
                            LOGD(TAG, "Successful to signupBooking()");
                        }
                        EventBus.getDefault().post(new SignupBookingEventJob(resultCode != RestApiBase.ResultCode.ERROR, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to signupBooking() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1, mEmail, mPassword);
                break;
            }
            case FORGOT_ERP_LOGIN_PASSWORD: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                restApiBooking.forgotBookingPassword(new RestApiBooking.OnForgotBookingPasswordListener() {
                    @Override
                    public void onResult(ResponseStringMessage responseStringMessage, RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to forgotBookingPassword()");
                        } else {
                            LOGD(TAG, "Successful to forgotBookingPassword()");
                        }
                        // The server's message, when present, is forwarded so the screen can show
                        // it.
                        EventBus.getDefault().post(new ForgotBookingPasswordEventJob(resultCode != RestApiBase.ResultCode.ERROR, -1, responseStringMessage != null ? responseStringMessage.message : null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to forgotBookingPassword() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClub != null ? mClub.id : -1);
                break;
            }
            case CALENDAR: {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                // The calendar uses mClubId and mBookingId, which the calendar constructor sets,
                // not mClub.
                restApiBooking.getCalendar(new RestApiBooking.OnGetCalendarListener() {
                    @Override
                    public void onResult(String ics) {
                        LOGD(TAG, "Successful to getCalendar()");
                        // The ICS text is written to an internal temp file named booking.ics, so
                        // each download replaces the same file name.
                        File cache = FileUtils.createInternalTempFile("booking.ics");
                        // uri stays null unless the write and close both finish; the posted event
                        // uses that null to report failure.
                        Uri uri = null;
                        try {
                            FileOutputStream stream = new FileOutputStream(cache);
                            // getBytes() with no argument encodes with the platform's default
                            // charset.
                            stream.write(ics.getBytes());
                            stream.close();
                            uri = Uri.fromFile(cache);
                        } catch (Exception e) {

                        }
                        // Success means a file URI exists. If writing throws, the exception is
                        // dropped and success is false with code -1 and no message.
                        EventBus.getDefault().post(new GetCalendarEvent(uri != null, uri, -1, null));
                    }

                    @Override
                    public void onFailure(GenericException e) {
                        LOGE(TAG, "Failed to getCalendar() " + e.toString(), e);
                        treatFailedException(e);
                    }
                }, mClubId, mBookingId);
                break;
            }
        }
    }

    /**
     * Fetches the current state of mBookingId and posts a ConsolidateEventJob: on success it
     * carries the booking, on failure it carries null. It reads mClub.id directly, so it expects
     * mClub to be set, which the subscribe and unsubscribe constructors do.
     */
    private void consolidateBooking() {
        RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
        restApiBooking.getBooking(new RestApiBooking.OnGetBookingListener() {
            @Override
            public void onResult(Booking booking) {
                LOGD(TAG, "Successful to getBooking() #" + mBookingId);
                // Carries the club id so listeners can store the refreshed booking under the right
                // club.
                EventBus.getDefault().post(new ConsolidateEventJob(true, mClub.id, booking));
            }

            @Override
            public void onFailure(GenericException e) {
                LOGE(TAG, "Failed to getBooking() #" + mBookingId + " " + e.toString(), e);
                EventBus.getDefault().post(new ConsolidateEventJob(false, mClub.id, null));
            }
        }, mClub.id, mBookingId, true);
    }

    @Override
    protected String getOnCancelMessage() {
        // Includes the action name, so the cancel message tells which operation was dropped.
        return TAG + " action=" + mAction;
    }

    /**
     * Runs when the queue gives up on the job. It posts the same event type a normal result would,
     * always with success false, plus the service error code and message.
     */
    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int serviceErrorCode, String errorMessage) {
        switch (mAction) {
            case SUBSCRIBE:
            case SUBSCRIBE_TO_WAITING_LIST: {
                // Consolidates unless this is the logged user's bookings and the server answered
                // 403. Example: logged true and code 403 skips the refetch; logged true and code
                // 500 refetches; logged false always refetches.
                if (!mIsLoggedUserBookings || serviceErrorCode != 403) {
                    consolidateBooking();
                }
                // The waiting-list flag is taken from mAction, since the update variants are
                // handled in their own case below.
                EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, false, mClub, mBookingName, mBookingId, mAction == Action.SUBSCRIBE_TO_WAITING_LIST, false, serviceErrorCode, errorMessage));
                break;
            }
            case UPDATE_SUBSCRIBE:
            case UPDATE_SUBSCRIBE_TO_WAITING_LIST: {
                // Update failures never consolidate, matching the success path in onRunTreatment.
                EventBus.getDefault().post(new SubscribeEventJob(mUniqueId, false, mClub, mBookingName, mBookingId, mAction == Action.UPDATE_SUBSCRIBE_TO_WAITING_LIST, true, serviceErrorCode, errorMessage));
                break;
            }
            case UNSUBSCRIBE:
            case UNSUBSCRIBE_FROM_WAITING_LIST: {
                // Same 403 rule as for subscribe.
                if (!mIsLoggedUserBookings || serviceErrorCode != 403) {
                    consolidateBooking();
                }
                EventBus.getDefault().post(new UnsubscribeEventJob(mUniqueId, false, mClub, mBookingName, mBookingId, serviceErrorCode, errorMessage));
                break;
            }
            case ERP_LOGIN: {
                EventBus.getDefault().post(new LoginBookingEventJob(false, serviceErrorCode, errorMessage));
                break;
            }
            case ERP_SIGNUP: {
                EventBus.getDefault().post(new SignupBookingEventJob(false, serviceErrorCode, errorMessage));
                break;
            }
            case FORGOT_ERP_LOGIN_PASSWORD: {
                EventBus.getDefault().post(new ForgotBookingPasswordEventJob(false, serviceErrorCode, errorMessage));
                break;
            }
            case CALENDAR: {
                // A failed calendar download posts a null URI along with the error.
                EventBus.getDefault().post(new GetCalendarEvent(false, null, serviceErrorCode, errorMessage));
                break;
            }
        }
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }


    /**
     * Event classes are inner, not static, so each instance holds a reference to the job that
     * posted it. Their constructors are package-private, so only code in this package creates
     * them.
     */
    public class ForgotBookingPasswordEventJob extends BaseJob.EventJob {
        ForgotBookingPasswordEventJob(boolean success, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
        }
    }

    public class SignupBookingEventJob extends BaseJob.EventJob {
        SignupBookingEventJob(boolean success, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
        }
    }

    public class LoginBookingEventJob extends BaseJob.EventJob {
        LoginBookingEventJob(boolean success, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
        }
    }

    /**
     * Unsubscribe result with the request's uniqueId, club and booking identity, so listeners can
     * update the matching entry.
     */
    public class UnsubscribeEventJob extends BaseJob.EventJob {
        public ClubPreview mClub;
        public final String mBookingId;
        public final String mBookingName;
        public final long mUniqueId;

        UnsubscribeEventJob(long uniqueId, boolean success, ClubPreview club, String bookingName, String bookingId, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
            mBookingId = bookingId;
            mBookingName = bookingName;
            // Sets mErrorMessage to the same value already passed to the super constructor.
            mErrorMessage = errorMessage;
            mUniqueId = uniqueId;
            mClub = club;
        }
    }

    /**
     * One event type for all four subscribe actions; mOnWaitingList and mIsUpdate tell them apart.
     * Example: UPDATE_SUBSCRIBE_TO_WAITING_LIST arrives with both flags true.
     */
    public class SubscribeEventJob extends BaseJob.EventJob {
        public ClubPreview mClub;
        public final String mBookingId;
        public final String mBookingName;
        public final boolean mOnWaitingList;
        public final boolean mIsUpdate;
        public final long mUniqueId;

        SubscribeEventJob(long uniqueId, boolean success, ClubPreview club, String bookingName, String bookingId, boolean onWaitingList, boolean isUpdate, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
            mBookingId = bookingId;
            mBookingName = bookingName;
            mErrorMessage = errorMessage;
            mUniqueId = uniqueId;
            mClub = club;
            mIsUpdate = isUpdate;
            mOnWaitingList = onWaitingList;
        }
    }

    /**
     * Posted by consolidateBooking after each subscribe or unsubscribe attempt; mBooking is null
     * when the refetch failed.
     */
    public class ConsolidateEventJob extends BaseJob.EventJob {
        public final long mClubId;
        public final Booking mBooking;

        ConsolidateEventJob(boolean success, long clubId, Booking booking) {
            // Uses the success-only super constructor, so no service error code or message is
            // carried.
            super(success);
            mClubId = clubId;
            mBooking = booking;
        }
    }

    /**
     * Calendar result; mUri points to the written booking.ics on success and is null on failure or
     * cancel.
     */
    public class GetCalendarEvent extends BaseJob.EventJob {
        public Uri mUri;

        GetCalendarEvent(boolean success, Uri uri, int serviceErrorCode, String errorMessage) {
            super(success, serviceErrorCode, errorMessage);
            mUri = uri;
        }
    }
}
