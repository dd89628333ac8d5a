/*
 * Runs one of five club network actions as a queued job: join, leave, fetch booking clubs, fetch
 * shop clubs or record a club discovery. Each public factory calls a private constructor that
 * fixes mAction and only the fields that action reads. onRunTreatment switches on mAction, calls
 * the matching REST client and turns its callback into an EventBus event. Exceptions go to
 * treatFailedException, and onCancel posts a failure event of the same kind, so listeners get an
 * answer on every path. Both club-list actions pass through treatMappingClubsResponse, which keeps
 * the preview club in the list and, for booking clubs, merges it into the logged user.
 */
package com.nornetia.jobs.club;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.jobs.user.UserJob;
import com.nornetia.model.booking.BookingClubsList;
import com.nornetia.model.club.ClubMembership;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.club.ClubsList;
import com.nornetia.model.shop.ShopClubsList;
import com.nornetia.model.user.User;
import com.nornetia.network.RestApiBase;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.RestApiClub;
import com.nornetia.network.RestApiShop;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.util.HelpUtils;
import com.birbit.android.jobqueue.Params;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import static com.nornetia.util.LogUtils.LOGD;
import static com.nornetia.util.LogUtils.LOGE;
import static com.nornetia.util.LogUtils.makeLogTag;

public class ClubJob extends BaseJob {

    public static final String TAG = makeLogTag(ClubJob.class);

    /**
     * Chosen once by the constructor; it selects the branch in both onRunTreatment and onCancel,
     * so each constructor must set the fields that branch uses.
     */
    private final Action mAction;
    private long mUniqueId;
    private long mClubId;
    private String mAccessCode;
    private String mDate;
    private String mSchedule;
    /**
     * Only the two club-list factories set this; it stays null for join, leave and discovery.
     */
    private ClubPreview mClub;

    public static ClubJob join(long clubId, String accessCode) {
        return new ClubJob(clubId, accessCode);
    }

    private ClubJob(long clubId, String accessCode) {
        // Join and leave run at priority 1000, need a network connection and start after a 250 ms
        // delay; the list and discovery constructors use no delay.
        super(new Params(1000).requireNetwork().addTags(TAG).delayInMs(250));
        mClubId = clubId;
        mAccessCode = accessCode;
        mAction = Action.JOIN_CLUB;
    }

    public static ClubJob leave(long clubId) {
        return new ClubJob(clubId);
    }

    private ClubJob(long clubId) {
        super(new Params(1000).requireNetwork().addTags(TAG).delayInMs(250));
        mClubId = clubId;
        mAction = Action.LEAVE_CLUB;
    }

    public static ClubJob getBookingClubs(ClubPreview club) {
        return new ClubJob(club, Action.GET_BOOKING_CLUBS);
    }

    public static ClubJob getShopClubs(ClubPreview club) {
        return new ClubJob(club, Action.GET_SHOP_CLUBS);
    }

    private ClubJob(ClubPreview club, Action action) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = action;
        mClub = club;
    }

    public static ClubJob discovery(long clubId, String date, String schedule) {
        return new ClubJob(clubId, date, schedule);
    }

    private ClubJob(long clubId, String date, String schedule) {
        super(new Params(1000).requireNetwork().addTags(TAG));
        mAction = Action.DISCOVERY_CLUB;
        mClubId = clubId;
        mDate = date;
        mSchedule = schedule;
    }

    @Override
    public void onAdded() {

    }

    @Override
    protected void onRunTreatment() {
        LOGD(TAG, "QQQQQQ onRunTreatment() mAction=" + mAction);
        switch (mAction) {
            case JOIN_CLUB:
                // A non-ERROR result counts as success; an ERROR code posts a failure event here,
                // while an exception goes to treatFailedException instead.
                getWebServicesModule().provideRestApiClub().joinClub(new RestApiClub.OnJoinClubListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to joinClub() by code #" + mClubId);
                            EventBus.getDefault().post(new RefreshClubRegisterEvent(HelpUtils.generateUniqueInteger(), false, mClubId, null, !TextUtils.isEmpty(mAccessCode), null));
                        } else {
                            // The membership state depends only on whether an access code was
                            // given: join(12, "ABC") posts SUCCESS, while join(12, null) or
                            // join(12, "") posts PENDING.
                            EventBus.getDefault().post(new RefreshClubRegisterEvent(HelpUtils.generateUniqueInteger(), true, mClubId, !TextUtils.isEmpty(mAccessCode) ? ClubMembership.SUCCESS : ClubMembership.PENDING, !TextUtils.isEmpty(mAccessCode), null));
                            LOGD(TAG, "Successful to joinClub() by code #" + mClubId);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to joinClub() by code #" + mClubId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mAccessCode, true);

                break;
            case LEAVE_CLUB:
                getWebServicesModule().provideRestApiClub().leaveClub(new RestApiClub.OnLeaveClubListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to leaveClub() by code #" + mClubId);
                            // Both outcomes of a normal result pass -1 as status code and no
                            // message; only onCancel fills these in.
                            EventBus.getDefault().post(new LeaveClubEventJob(false, mClubId, -1, null));
                        } else {
                            EventBus.getDefault().post(new LeaveClubEventJob(true, mClubId, -1, null));
                            LOGD(TAG, "Successful to leaveClub() by code #" + mClubId);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to leaveClub() by code #" + mClubId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, true);

                break;
            case GET_BOOKING_CLUBS:
                getWebServicesModule().provideRestApiBooking().getBookingClubs(new RestApiBooking.OnGetBookingClubsListener() {
                    @Override
                    public void onResult(BookingClubsList bookingClubsList) {
                        LOGD(TAG, "Successful to getBookingClubs()");
                        // A null list still reaches treatMappingClubsResponse, so the listener
                        // receives a list holding the preview club instead of nothing.
                        treatMappingClubsResponse(bookingClubsList != null ? bookingClubsList.toDataList() : null, true);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to getBookingClubs() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                });

                break;
            case GET_SHOP_CLUBS:
                getWebServicesModule().provideRestApiShop().getShopClubs(new RestApiShop.OnGetShopClubsListener() {
                    @Override
                    public void onResult(ShopClubsList shopClubsList) {
                        LOGD(TAG, "Successful to getShopClubs()");
                        treatMappingClubsResponse(shopClubsList != null ? shopClubsList.toDataList() : null, false);
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to getShopClubs() " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                });

                break;
            case DISCOVERY_CLUB:
                getWebServicesModule().provideRestApiClub().discoveryClub(new RestApiClub.OnDiscoveryClubListener() {
                    @Override
                    public void onResult(RestApiBase.ResultCode resultCode) {
                        if (resultCode == RestApiBase.ResultCode.ERROR) {
                            LOGE(TAG, "Failed to discoveryClub() #" + mClubId);
                            EventBus.getDefault().post(new DiscoveryClubEventJob(false, mClubId));
                        } else {
                            EventBus.getDefault().post(new DiscoveryClubEventJob(true, mClubId));
                            LOGD(TAG, "Successful to discoveryClub() #" + mClubId);
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        LOGE(TAG, "Failed to discoveryClub() #" + mClubId + " " + exception.toString(), exception);
                        treatFailedException(exception);
                    }
                }, mClubId, mDate, mSchedule, true);
                break;
        }
    }

    @Override
    protected String getOnCancelMessage() {
        return TAG + " action=" + mAction;
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable, int statusCode, String error) {
        switch (mAction) {
            case JOIN_CLUB:
                // The cancel error text goes in the last argument; the membership state stays null
                // because nothing was joined.
                EventBus.getDefault().post(new RefreshClubRegisterEvent(HelpUtils.generateUniqueInteger(), false, mClubId, null, !TextUtils.isEmpty(mAccessCode), error));
                break;
            case LEAVE_CLUB:
                // Unlike the onResult path, cancelling reports the real status code and error text
                // to the leave listener.
                EventBus.getDefault().post(new LeaveClubEventJob(false, mClubId, statusCode, error));
                break;
            case GET_BOOKING_CLUBS:
            case GET_SHOP_CLUBS:
                // Both list actions share one failure event; the last flag tells booking from
                // shop, and the list is null with the "my list" flag false.
                EventBus.getDefault().post(new GetMappingClubsEventJob(false, null, false, (mAction == Action.GET_BOOKING_CLUBS)));
                break;
            case DISCOVERY_CLUB:
                EventBus.getDefault().post(new DiscoveryClubEventJob(false, mClubId));
                break;
        }
    }

    /**
     * Copies the server list into a fresh ClubsList, puts mClub at the front when the server left
     * it out, and recounts total from the final size. Example: server clubs with ids 5 and 7 and
     * mClub id 9 give [9, 5, 7] and total 3; if mClub has id 7 the list stays [5, 7] with total 2.
     */
    private void treatMappingClubsResponse(ClubsList clubsList, boolean isBookingClubs) {
        ClubsList fixedClubsList = new ClubsList();
        fixedClubsList.items = new ArrayList<>();

        boolean hasAMyMppingClub = false;
        // Stays false when the server returned no list, so listeners can tell a real result from
        // one built only from mClub.
        boolean showMyMappingList = false;
        if (clubsList != null) {
            showMyMappingList = true;
            fixedClubsList.items.addAll(clubsList.items);

            for (ClubPreview club : fixedClubsList.items) {
                // The scan stops at the first id match, so a club already returned is never added
                // a second time.
                if (mClub != null && mClub.id == club.id) {
                    hasAMyMppingClub = true;
                    break;
                }
            }
        }

        // S'assure que le club est toujours présent dans la liste
        if (!hasAMyMppingClub && mClub != null) {
            // With a null server list and a non-null mClub, this yields a one-item list with total
            // 1, still posted as a success.
            fixedClubsList.items.add(0, mClub);
        }

        fixedClubsList.total = fixedClubsList.items.size();

        if (isBookingClubs) {
            // Fusionne le resultat avec les data du user
            User loggedUser = User.getLoggedUser();
            // The user object is updated in memory first, then a separate background job writes it
            // to the database, so the save finishes after the event below is posted.
            loggedUser.consolidate(fixedClubsList);
            MyApplication.getInstance().getJobManager().addJobInBackground(UserJob.setUserToDb(loggedUser));
        }

        // The booking flag comes from mAction instead of isBookingClubs; both callers pass values
        // that agree with it.
        EventBus.getDefault().post(new GetMappingClubsEventJob(true, fixedClubsList, showMyMappingList, (mAction == Action.GET_BOOKING_CLUBS)));
    }

    protected enum Action {
        JOIN_CLUB,
        LEAVE_CLUB,
        GET_BOOKING_CLUBS,
        GET_SHOP_CLUBS,
        DISCOVERY_CLUB
    }

    /**
     * A non-static inner class, so each event keeps a reference to the job that posted it.
     */
    public class LeaveClubEventJob extends EventJob {
        public final long mClubId;

        LeaveClubEventJob(boolean isSuccess, long clubId, int statusCode, String msgError) {
            super(isSuccess, statusCode, msgError);
            mClubId = clubId;
        }
    }

    /**
     * The list may be null only on a cancelled request; mShowMyMappingList is true only when the
     * server actually returned a list.
     */
    public class GetMappingClubsEventJob extends EventJob {
        public final ClubsList mClubsList;
        public final boolean mShowMyMappingList;
        public final boolean mIsBooking;

        GetMappingClubsEventJob(boolean isSuccess, ClubsList clubsList, boolean showMyMappingList, boolean isBooking) {
            super(isSuccess);
            mClubsList = clubsList;
            mShowMyMappingList = showMyMappingList;
            mIsBooking = isBooking;
        }
    }

    public class DiscoveryClubEventJob extends EventJob {
        public final long mClubId;
        DiscoveryClubEventJob(boolean isSuccess, long clubId) {
            super(isSuccess);
            mClubId = clubId;
        }
    }
}
