/*
 * Shows the bookings of one club for one day, as one page of a day-by-day schedule pager. The
 * fragment starts with no date, club or init flag; ViewPagerBookingSchedulePageSelectedEvent and
 * RefreshBookingDayEvent fill these in, and each reload goes through refreshData. sendRequest asks
 * RestApiBooking for that day's bookings only when the init flag, a date and a club with a
 * positive id are all present. Results go to treatResponse, and failures go to
 * showLoadingDataFailed, which also posts RefreshAppBarBookingLayout. The empty state either opens
 * the club's class types or offers a plain refresh, depending on the class-types flag, the
 * white-label checks and whether the day is past.
 */
package com.nornetia.ui.booking;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.model.Location;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.booking.BookingCoach;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.IBookingsList;
import com.nornetia.model.club.ClubPreview;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.model.user.UserCompact;
import com.nornetia.model.user.UserPreview;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemBookingAdapter;
import com.nornetia.ui.event.RefreshAppBarBookingLayout;
import com.nornetia.ui.event.RefreshBookingDayEvent;
import com.nornetia.ui.event.RefreshBookingsEvent;
import com.nornetia.ui.event.ShowBookingErrorEvent;
import com.nornetia.ui.event.ViewPagerBookingSchedulePageSelectedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.ParcelableUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class BookingDayListFragment extends BookingBaseListFragment<BookingPreview> {

    private static final String TAG = LogUtils.makeLogTag(BookingDayListFragment.class);

    public static final String NAME = BookingDayListFragment.class.getSimpleName();

    /**
     * Day shown by this page, as a string. It is set only when the selected page index equals this
     * fragment's page index. While it is null or empty, the day counts as past and no request is
     * sent.
     */
    private String mDateOfThisDay;

    private ClubPreview mClub;

    private BookingCoach mCoach;

    /**
     * Time in milliseconds of the last reload triggered by page selection. Starting at 0 means the
     * first selection always passes the 5 second gate.
     */
    private long mLastRefreshDataBySwipe = 0;

    /**
     * Copied from each refresh or page event, and sendRequest does nothing until it is true.
     */
    private boolean mIsInitDone = false;

    private boolean mIsClassTypesEnable = false;

    /**
     * Recomputed at the start of every sendRequest. The empty-state listener and title both read
     * it to choose their action.
     */
    private boolean mIsPast;

    /**
     * Passed to FilterItemsBuilder.getUrlParameters in sendRequest to fetch this screen's filter
     * parameters.
     */
    @Override
    protected int getGenericFilterId() {
        return 120;
    }

    @Override
    protected boolean isLoggedUserBookings() {
        return false;
    }

    /**
     * Adds the user, marshalled as a UserCompact, under "user" on top of the base page bundle.
     * With a null user the key is absent and no coach is read back.
     */
    public static Bundle createBundle(UserPreview user, int pageIndex) {
        Bundle args = createBundle(pageIndex);
        if (user != null) {
            args.putByteArray("user", ParcelableUtils.marshall(new UserCompact(user)));
        }
        return args;
    }

    public static BookingDayListFragment newInstance(Bundle args) {
        BookingDayListFragment fragment = new BookingDayListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey("user")) {
            // Reads the "user" bytes back with BookingCoach.CREATOR. This coach can later be
            // replaced by events unless the white-label check in onEvent keeps it.
            mCoach = ParcelableUtils.unmarshall(args.getByteArray("user"), BookingCoach.CREATOR);
        }

        setDropshadowVisibility(false);
    }

    @Override
    protected void createAdapterAndSetupList() {
        mItemBookingAdapter =
                new ItemBookingAdapter(mUniqueId, getContext(), mDataList, false,
                        true,
                        this);
        // Items get 8dp spacing. Bottom padding is the bottom bar buttons height plus 8dp, so the
        // last item stays clear of that bar.
        setupList(new VSpacesItemDecoration(UIUtils.getDpAsPixels(8)),
                UIUtils.getDpAsPixels(8),
                (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height) + UIUtils
                        .getDpAsPixels(8),
                UIUtils.getDpAsPixels(8), true);
        ((PagingRecyclerView) mListView).setAdapter(mItemBookingAdapter);
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> urlParameters) {
        // Computed before the init check, so the empty-state action stays correct even when no
        // request goes out.
        mIsPast = TextUtils.isEmpty(mDateOfThisDay) || TimeUnits.isPast(mDateOfThisDay);
        if (mIsInitDone) {
            if (!TextUtils.isEmpty(mDateOfThisDay) && mClub != null && mClub.id > 0) {
                RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
                RestApiBooking.OnGetBookingsListListener listener =
                        new RestApiBooking.OnGetBookingsListListener() {

                            @Override
                            public void onResult(IBookingsList bookingsList) {
                                // The callback can arrive after the fragment is detached; isAdded
                                // stops UI work on a fragment without a host.
                                if (isAdded()) {
                                    LogUtils.LOGD(TAG,
                                            "Successful to getBookingsList() #" + mClub.id);
                                    // update list
                                    treatResponse(null, bookingsList.toDataList());
                                }
                            }

                            @Override
                            public void onFailure(GenericException exception) {
                                if (isAdded()) {
                                    LogUtils.LOGE(TAG, "Failed to getBookingsList() #" + mClub.id + " " + exception.toString(), exception);
                                    // Under one white-label check, a 403 also posts
                                    // ShowBookingErrorEvent with the status and club, in addition
                                    // to the normal failure display.
                                    if (HelpUtils.isWellnessPlusWhiteLabel() && exception.getStatusCode() == 403) {
                                        EventBus.getDefault().post(new ShowBookingErrorEvent(exception.getStatusCode(), mClub));
                                    }
                                    showLoadingDataFailed(exception);
                                }
                            }
                        };

                String bookingTypeIds = ClubPreview.convertBookingTypeIdsToUrlParameter(mClub.id);
                String bookingGroupIds = ClubPreview.convertBookingGroupIdsToUrlParameter(mClub.id);
                String date = mDateOfThisDay;

                List<UrlParameter> parameters = FilterItemsBuilder.getUrlParameters(getGenericFilterId());
                Location location = MyApplication.getInstance().getDataHolder().getCurrentUserLocation();
                // A coach id of -1 means no coach filter. The request is kept so refreshData can
                // cancel it.
                mNetworkPendingGetRequest =
                        restApiBooking.getBookingsList(listener, mClub.id, bookingTypeIds, bookingGroupIds, date,
                                parameters, location, mCoach != null ? mCoach.id : -1L);
            } else {
                // Logs only and leaves the list as it is; refreshData will already have cleared
                // it.
                LogUtils.LOGW(TAG, "Failed to start loadDataList() because date of this day=" + mDateOfThisDay + " mClubId=" + (mClub != null ? mClub.id : "?") + " mBookingTypes=" + (mClub != null ? ClubPreview.convertBookingTypeIdsToUrlParameter(mClub.id) : "-"));
            }
        }
    }

    /**
     * Both overloads post RefreshAppBarBookingLayout(true) before delegating, so the app bar is
     * refreshed on any failure path.
     */
    @Override
    public void showLoadingDataFailed() {
        EventBus.getDefault().post(new RefreshAppBarBookingLayout(true));
        super.showLoadingDataFailed();
    }

    @Override
    public void showLoadingDataFailed(GenericException exception) {
        EventBus.getDefault().post(new RefreshAppBarBookingLayout(true));
        super.showLoadingDataFailed(exception);
    }

    /**
     * Position indexes the adapter's own data list directly, so it must be a valid index in that
     * list.
     */
    @Override
    protected void setBookingToPosition(int position, BookingPreview booking) {
        ((ItemBookingAdapter) mItemBookingAdapter).getData().set(position, booking);
    }

    @Override
    protected BookingPreview getBookingFromPosition(int position) {
        return (BookingPreview) ((ItemBookingAdapter) mItemBookingAdapter).getData().get(position);
    }

    @Subscribe
    public void onEvent(RefreshBookingDayEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingDayEvent: ");
        // Replaces the init flag, club and class-types flag. It keeps the date, so a reload before
        // any page selection still has no date and sends nothing.
        mIsInitDone = event.mIsInitDone;
        mClub = event.mClub;
        if (!HelpUtils.isUjaiWhiteLabel()) {
            mCoach = event.mCoach;
        }
        mIsClassTypesEnable = event.mIsClassTypesEnable;
        // Reloads whether or not this page is the one currently selected.
        refreshData();
    }

    @Subscribe
    public void onEvent(RefreshBookingsEvent event) {
        LogUtils.LOGD(TAG, "RefreshBookingsEvent: ");
        refreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.LoginBookingEventJob event) {
        LogUtils.LOGD(TAG, "LoginBookingEventJob received");
        // Only a successful login reloads, because the list may now differ for the signed-in user.
        if (event.mIsSuccessful) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SignupBookingEventJob event) {
        LogUtils.LOGD(TAG, "SignupBookingEventJob received");
        if (event.mIsSuccessful) {
            refreshData();
        }
    }

    /**
     * Cancelling first keeps a late response for an old club or date from landing in the freshly
     * cleared list.
     */
    private void refreshData() {
        cancelPendingGetRequest();
        clearList();
        loadDataList(null, null, false, true,
                false, false);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.no_booking_on_day_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(R.string.no_booking_on_day_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        return v -> {
            // The class-types screen opens only when class types are enabled, no listed white
            // label applies and the day is not past. Otherwise the button just reloads.
            if (mIsClassTypesEnable && !HelpUtils.isUjaiWhiteLabel() && !HelpUtils.isWellnessPlusWhiteLabel() && !HelpUtils.isAppartFitnessWhiteLabel() && !mIsPast) {
                Bundle args = BookingTypesListFragment.createBundle(mClub, mCoach, false);
                UIUtils.startActivityBottomToTop(getActivity(), GenericActivity
                        .newInstance(GenericActivity.GenericType.BOOKING_TYPE, args,
                                getString(R.string.club_class_types), null));
            } else {
                loadDataList();
            }
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        // Uses the same condition as the listener, so the title and the action stay matched;
        // change both together.
        return getString(mIsClassTypesEnable && !HelpUtils.isUjaiWhiteLabel() && !HelpUtils.isWellnessPlusWhiteLabel() && !HelpUtils.isAppartFitnessWhiteLabel() && !mIsPast ? R.string.no_booking_on_day_action : R.string.refresh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerBookingSchedulePageSelectedEvent event) {
        LogUtils.LOGD(TAG, "ViewPagerBookingSchedulePageSelectedEvent: ");

        LogUtils.LOGD("QQQQQQQQ", "mCurrentPageIndexSelected=" + mCurrentPageIndexSelected + " mPageIndex=" + mPageIndex);
        // Club, coach, init flag and selected index are stored on every page. Only the page whose
        // index matches takes the date and reloads.
        mIsInitDone = event.mIsInitDone;
        mCurrentPageIndexSelected = event.mPageIndex;
        mClub = event.mClub;
        if (!HelpUtils.isUjaiWhiteLabel()) {
            mCoach = event.mCoach;
        }
        if (mCurrentPageIndexSelected == mPageIndex) {
            mDateOfThisDay = event.mDate;

            // Avoid swipe new loadings when the user is scrolling the screen, let 5 seconds
            // between each loadings.
            if (DateTime.now().getMillis() - mLastRefreshDataBySwipe > 5000L) {
                mLastRefreshDataBySwipe = DateTime.now().getMillis();
                refreshData();
            }
        }
    }

}
