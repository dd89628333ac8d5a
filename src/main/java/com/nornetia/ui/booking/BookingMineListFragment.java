/*
 * Lists the logged-in user's bookings, either upcoming or past according to a history flag in the
 * arguments. The flag is read in onViewCreated before the base setup runs, and a delayed load then
 * starts. sendRequest fetches the list from RestApiBooking and hands it to treatResponse, or shows
 * the failure while the fragment is still attached. A ConsolidateEventJob dismisses the current
 * dialog and reloads as if by swipe, and a RefreshClubRegisterEvent closes the screen.
 */
package com.nornetia.ui.booking;

import android.os.Bundle;
import android.view.View;

import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.MineBookingsList;
import com.nornetia.network.RestApiBooking;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.ItemBookingAdapter;
import com.nornetia.ui.event.RefreshClubRegisterEvent;
import com.nornetia.ui.widget.list.PagingRecyclerView;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.util.LogUtils;
import com.nornetia.util.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookingMineListFragment extends BookingBaseListFragment<BookingPreview> {

    private static final String TAG = LogUtils.makeLogTag(BookingMineListFragment.class);

    public static final String NAME = BookingMineListFragment.class.getSimpleName();

    /**
     * The stored value is the history flag, even though the key reads "is_past".
     */
    private static final String BUNDLE_KEY_IS_HISTORY = "is_past";

    private boolean mIsHistory;

    @Override
    protected boolean isLoggedUserBookings() {
        return true;
    }

    public static Bundle createBundle(boolean isHistory) {
        // Passes page index -1 to the base bundle, then adds the history flag.
        Bundle args = createBundle(-1);
        args.putBoolean(BUNDLE_KEY_IS_HISTORY, isHistory);
        return args;
    }

    public static BookingMineListFragment newInstance(Bundle args) {
        BookingMineListFragment fragment = new BookingMineListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs arguments from createBundle, and getArguments must not be null here. The flag is
        // read before super.onViewCreated, so it is already set during the base setup in that
        // call.
        mIsHistory = getArguments().getBoolean(BUNDLE_KEY_IS_HISTORY);
        super.onViewCreated(view, savedInstanceState);
        loadDataListWithDelay();
    }

    @Override
    protected void createAdapterAndSetupList() {
        mItemBookingAdapter =
                new ItemBookingAdapter(mUniqueId, getContext(), mDataList, true, false, this);
        setupList(new VSpacesItemDecoration(
                        UIUtils.getDpAsPixels(8)),
                UIUtils.getDpAsPixels(8),
                (int) getResources().getDimension(R.dimen.bottom_bar_buttons_height) + UIUtils
                        .getDpAsPixels(8),
                UIUtils.getDpAsPixels(8), true);
        ((PagingRecyclerView) mListView).setAdapter(mItemBookingAdapter);
    }

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> urlParameters) {
        // Unlike the day list, there is no init or date guard here, so every call issues a
        // request.
        RestApiBooking restApiBooking = getWebServicesModule().provideRestApiBooking();
        RestApiBooking.OnGetMineBookingsListListener listener =
                new RestApiBooking.OnGetMineBookingsListListener() {

                    @Override
                    public void onResult(MineBookingsList bookingsList) {
                        // Skips UI updates when the response arrives after the fragment has left
                        // its host.
                        if (isAdded()) {
                            LogUtils.LOGD(TAG, "Successful to getMineBookingsList() #");
                            // update list
                            treatResponse(null, bookingsList.toDataList());
                        }
                    }

                    @Override
                    public void onFailure(GenericException exception) {
                        if (isAdded()) {
                            LogUtils.LOGE(TAG, "Failed to getMineBookingsList() # "
                                    + exception.toString(), exception);
                            showLoadingDataFailed(exception);
                        }
                    }
                };

        // The history flag alone chooses between past and upcoming bookings. The request is kept
        // in mNetworkPendingGetRequest.
        mNetworkPendingGetRequest = restApiBooking.getMineBookingsList(listener, mIsHistory);
    }

    @Override
    protected void setBookingToPosition(int position, BookingPreview booking) {
        ((ItemBookingAdapter) mItemBookingAdapter).getData().set(position, booking);
    }

    @Override
    protected BookingPreview getBookingFromPosition(int position) {
        return (BookingPreview) ((ItemBookingAdapter) mItemBookingAdapter).getData().get(position);
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.booking_no_subcriptions_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        // The title is shared, and the subtitle depends on whether this list shows past or
        // upcoming bookings.
        return getString(mIsHistory ? R.string.booking_no_finished_subcriptions_subtitle : R.string.booking_no_subcriptions_to_come_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        // The empty state here only ever offers a reload.
        return v -> loadDataList();
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.refresh);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshClubRegisterEvent event) {
        LogUtils.LOGD(TAG, "Refresh club profile (RefreshClubRegisterEvent)");
        // After a club registration refresh, this fragment calls exit instead of reloading.
        exit();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.ConsolidateEventJob event) {
        LogUtils.LOGD(TAG, "ConsolidateEventJob received:");
        // The current dialog is dismissed first, so it does not stay over the list while
        // loadDataBySwipe reloads.
        destroyCurrentDialog();
        loadDataBySwipe();
    }

}
