/*
 * Holds the logic shared by the booking lists. Subclasses supply the adapter and map list
 * positions to BookingPreview rows, and this class routes row actions either to the booking form
 * or to subscribe and unsubscribe jobs. Each job carries mUniqueId, and the subscribe and
 * unsubscribe results are acted on only when they carry the same id, so other lists' jobs are
 * ignored. On success the whole list is reloaded by swipe. A consolidate event is not filtered by
 * id and instead patches the one matching row in place.
 */
package com.nornetia.ui.booking;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.model.booking.BookingPreview;
import com.nornetia.model.booking.BookingState;
import com.nornetia.ui.adapter.ItemBookingAdapter;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.util.LogUtils;
import com.nornetia.util.NetworkUtils;
import com.nornetia.util.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the booking lists (one day of a club's schedule, the logged user's bookings): holds the
 * booking adapter, the page index inside the schedule pager, and subscribes or unsubscribes the
 * user from a row through BookingJob.
 */
public abstract class BookingBaseListFragment<T> extends BaseListFragment<T> implements ItemBookingAdapter.ItemBookingListener {

    private static final String TAG = LogUtils.makeLogTag(BookingBaseListFragment.class);

    /**
     * Set by the subclass in createAdapterAndSetupList. notifyAdapter and the consolidate handler
     * do nothing while it is null.
     */
    protected RecyclerView.Adapter mItemBookingAdapter;

    // The list base keeps its own filter private; the rows' actions use this one.
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * pageIndex: the page of the list in the schedule pager (read back as mPageIndex), -1 when the
     * list is not in a pager.
     */
    protected static Bundle createBundle(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_PAGE_INDEX, pageIndex);
        return args;
    }

    /**
     * True when the list shows the logged user's own bookings.
     */
    protected abstract boolean isLoggedUserBookings();

    /**
     * Called at the end of onViewCreated, after the list base has set up its views. It is where
     * mItemBookingAdapter gets its value.
     */
    protected abstract void createAdapterAndSetupList();

    protected abstract void setBookingToPosition(int position, BookingPreview booking);

    /**
     * May return null for a position without a booking. Both callers here skip a null result.
     */
    protected abstract BookingPreview getBookingFromPosition(int position);

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createAdapterAndSetupList();
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Override
    protected void notifyAdapter() {
        if (mItemBookingAdapter != null) {
            mItemBookingAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showBooking(BookingPreview bookingPreview) {
        // A null preview or a filtered click opens nothing.
        if (bookingPreview != null && mMultiClicksFilter.isClickEnable()) {
            UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(
                    GenericActivity.GenericType.BOOKING, BookingForm.createBundle(bookingPreview)));
        }
    }

    @Override
    public void subscribe(int position, boolean subscribe, String bookingName) {
        BookingPreview booking = getBookingFromPosition(position);
        // An unknown row or a filtered click returns before the connectivity check, so no error
        // message is shown for either.
        if (booking == null || !mMultiClicksFilter.isClickEnable()) {
            return;
        }
        if (!NetworkUtils.isConnectivityAvailable()) {
            showErrorMessage(getString(R.string.no_internet_connection_subtitle));
            return;
        }
        // The fifth argument comes from the row's state. A subscribe passes true when the state is
        // CAN_WAITING, and an unsubscribe passes true when the state is WAITING. For example,
        // unsubscribing a WAITING row passes true, and any other state passes false.
        if (subscribe) {
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    BookingJob.subscribe(mUniqueId, booking.club, bookingName, booking.id,
                            booking.state == BookingState.CAN_WAITING, isLoggedUserBookings()));
        } else {
            MyApplication.getInstance().getJobManager().addJobInBackground(
                    BookingJob.unsubscribe(mUniqueId, booking.club, bookingName, booking.id,
                            booking.state == BookingState.WAITING, isLoggedUserBookings()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SubscribeEventJob event) {
        // The id matches only the events of jobs this fragment queued with its own mUniqueId.
        if (event.mUniqueId == mUniqueId) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.booking_subscribe_successful, event.mBookingName));
                // Success does not edit the row but triggers a swipe-style reload of the list.
                loadDataBySwipe();
            } else {
                showTipMessage(event.mErrorMessage, getString(R.string.generic_error));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob event) {
        if (event.mUniqueId == mUniqueId) {
            if (event.mIsSuccessful) {
                showTipMessage(getString(R.string.booking_unsubscribe_successful, event.mBookingName));
                loadDataBySwipe();
            } else {
                showTipMessage(event.mErrorMessage, getString(R.string.generic_error));
            }
        }
    }

    /**
     * The job gives back the consolidated booking: the row holding the same booking is replaced.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.ConsolidateEventJob event) {
        if (event.mIsSuccessful && event.mBooking != null && mItemBookingAdapter != null) {
            // Walks the rows by the list base's mDataList size and stops at the first row whose
            // booking id equals the event's. A row with a null id never matches.
            for (int i = 0; i < mDataList.size(); i++) {
                BookingPreview booking = getBookingFromPosition(i);
                if (booking != null && booking.id != null && booking.id.equals(event.mBooking.id)) {
                    setBookingToPosition(i, event.mBooking);
                    // Only the changed row is redrawn, unlike the subscribe results, which reload
                    // the whole list.
                    mItemBookingAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
