/*
 * Shows one day's trainings inside a weekly pager and reloads them when event-bus messages report
 * changes to bookings, forms, trainings, units, connectors or app mode. The day's date is set only
 * when a ViewPagerWeeklyPageSelectedEvent names this page's index, and until then
 * loadDataListEnable blocks any request. refreshData recomputes whether the day is past, which
 * picks the empty-state subtitle, and then runs either a full first load or a swipe-style reload.
 * Results go from sendRequest into treatResponse, and failures also post RefreshAppBarDiaryLayout
 * so the diary app bar redraws.
 */
package com.nornetia.ui.diary;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.jobs.booking.BookingJob;
import com.nornetia.jobs.form.FormJob;
import com.nornetia.jobs.training.TrainingJob;
import com.nornetia.model.DataList;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.generic.GenericItem;
import com.nornetia.model.generic.GenericItemsList;
import com.nornetia.model.generic.ItemDiaryBooking;
import com.nornetia.network.Pagination;
import com.nornetia.network.RestApiTraining;
import com.nornetia.network.UrlParameter;
import com.nornetia.network.error.GenericException;
import com.nornetia.ui.adapter.HFRecyclerViewAdapter;
import com.nornetia.ui.adapter.ItemDiaryTrainingDayAdapter;
import com.nornetia.ui.booking.BookingScheduleFragment;
import com.nornetia.ui.event.ChangeAppModeEvent;
import com.nornetia.ui.event.ChangeDiaryViewEvent;
import com.nornetia.ui.event.ConnectorsDataUpdatedEvent;
import com.nornetia.ui.event.RefreshAppBarDiaryLayout;
import com.nornetia.ui.event.RefreshDiaryTrainingEvent;
import com.nornetia.ui.event.RefreshUnitsEvent;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.generic.GenericItemsListFragment;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

public class TrainingDayFragment extends GenericItemsListFragment {

    public static final String NAME = "TrainingDayFragment";
    private static final String TAG = LogUtils.makeLogTag(TrainingDayFragment.class);

    /**
     * Date string of the day shown; while it is empty no request is sent and mIsPast stays true.
     */
    private String mDateOfThisDay;
    /**
     * True when the date is empty or already past; recomputed by each refreshData and read by
     * getNoResultSubTitle.
     */
    protected boolean mIsPast;

    /**
     * Millisecond time of the last refresh started by a page selection; starting at 0 lets the
     * first matching selection always refresh.
     */
    private long mLastRefreshDataBySwipe = 0;
    /**
     * Minimum gap in milliseconds between two refreshes started by page selection.
     */
    public static final int DELAY_MIN_BEFORE_NEW_REFRESH_BY_SWIPE = 5000;

    @Override
    protected boolean setupEnabled() {
        return false;
    }

    /**
     * Stores the pager position under the "page_index" key.
     */
    public static Bundle createBundle(int pageIndex) {
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        return args;
    }

    public static TrainingDayFragment newInstance(Bundle args) {
        TrainingDayFragment fragment = new TrainingDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        /**
         * Erase right scrollbar
         */
        ((RecyclerView) mListView).setVerticalScrollBarEnabled(false);

        ((RecyclerView) mListView).setPadding(((RecyclerView) mListView).getPaddingLeft(), ((RecyclerView) mListView).getPaddingTop(), ((RecyclerView) mListView).getPaddingRight(), UIUtils.getDpAsPixels(88));

        // Moves the pull-to-refresh spinner so it starts at start_y and ends at start_y plus
        // offset_y.
        int startShift = getResources().getDimensionPixelOffset(R.dimen.swipe_list_circle_start_y);
        int offestShift = getResources().getDimensionPixelOffset(R.dimen.swipe_list_circle_offset_y);
        mSwipeContainer.setProgressViewOffset(false, startShift, startShift + offestShift);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_list_root;
    }

    @Override
    protected HFRecyclerViewAdapter createAbstractAdapter(DataList dataList) {
        // The dataList argument is not used; the adapter wraps mAbstractItemsList, the same list
        // getDataList returns.
        return new ItemDiaryTrainingDayAdapter(mUniqueId, mAbstractItemsList, this, getContext());
    }

    @Override
    protected ArrayList getDataList() {
        // Creates the list on first use, so callers get a non-null list and the adapter and loader
        // share one instance.
        return mAbstractItemsList == null ? mAbstractItemsList = new ArrayList() : mAbstractItemsList;
    }

    @Override
    protected int getDropshadowBackground() {
        return R.drawable.view_dropshadow;
    }

    @Override
    protected boolean loadDataListEnable() {
        // Both the call filter and a known date are required, so no request goes out before a page
        // selection supplies the date.
        return mMultiWSCallsFilter.isCallEnable(GET_TRAINING_CALL) && !TextUtils.isEmpty(mDateOfThisDay);
    }

    private static final int GET_TRAINING_CALL = 1;

    @Override
    protected void sendRequest(final String url, final String searchQuery, final List<UrlParameter> urlParameters) {
        RestApiTraining.OnGetTrainingsListListener callback = new RestApiTraining.OnGetTrainingsListListener() {
            @Override
            public void onResult(Pagination pagination, GenericItemsList data) {
                // Results that arrive after the fragment is detached are dropped, both on success
                // and on failure.
                if (isAdded()) {
                    LogUtils.LOGD(TAG, "Successful to getTrainingsList() #" + mDateOfThisDay);
                    treatResponse(null, data);
                }
            }

            @Override
            public void onFailure(GenericException exception) {
                if (isAdded()) {
                    LogUtils.LOGE(TAG, "Failed to getTrainingsList() #" + mDateOfThisDay + " " + exception.toString(), exception);
                    showLoadingDataFailed(exception);
                }
            }
        };
        // The pending call is kept in mNetworkPendingGetRequest; the date sent is whatever
        // mDateOfThisDay holds when the request starts.
        mNetworkPendingGetRequest = getWebServicesModule().provideRestApiTraining().getTrainingsList(callback, mDateOfThisDay, -1);
    }

    private void refreshData() {
        // An empty date counts as past, so the past-day subtitle shows before any date is known.
        mIsPast = TextUtils.isEmpty(mDateOfThisDay) || TimeUnits.isPast(mDateOfThisDay);
        // Until the first response has been handled, a full loadDataList runs; afterwards the
        // reload with the shown flags is used.
        if (!mIsFirstLoadingTreated) {
            /**
             * If no data available: we need to reload all behaviors and network before a swipe to allow "no data available button" to refresh all UI after deleting an item
             */
            loadDataList();
        } else {
            loadDataList(null, null, false, true, true, false);
        }
    }

    @Override
    protected String getNoResultTitle() {
        return getString(R.string.training_no_result_title);
    }

    @Override
    protected String getNoResultSubTitle() {
        return getString(mIsPast ? R.string.training_no_result_in_past_subtitle : R.string.training_no_result_subtitle);
    }

    @Override
    protected View.OnClickListener getNoDataAvailableActionListener() {
        return v -> {
            // Clearing the flag forces refreshData into the full-load branch.
            mIsFirstLoadingTreated = false;
            refreshData();
        };
    }

    @Override
    protected String getNoDataAvailableActionTitle() {
        return getString(R.string.refresh);
    }

    @Override
    public void showLoadingDataFailed() {
        // Posted before the base handling, so the diary app bar is told to refresh on each
        // failure.
        EventBus.getDefault().post(new RefreshAppBarDiaryLayout(true));
        super.showLoadingDataFailed();
    }

    @Override
    public void showLoadingDataFailed(GenericException exception) {
        EventBus.getDefault().post(new RefreshAppBarDiaryLayout(true));
        super.showLoadingDataFailed(exception);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.SubscribeEventJob event) {
        LogUtils.LOGD(TAG, "SubscribeEventJob received:");
        // Only a successful subscription changes the list, so failures cause no reload.
        if (event.mIsSuccessful) {
            refreshData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BookingJob.UnsubscribeEventJob event) {
        LogUtils.LOGD(TAG, "UnsubscribeEventJob received:");
        if (event.mIsSuccessful) {
            refreshData();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.UpdateFormEvent event) {
        LogUtils.LOGD(TAG, "UpdateFormEvent received:");
        if (event.mIsSuccessful) {
            // Form changes use the swipe reload directly, so mIsPast is not recomputed here.
            loadDataBySwipe();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FormJob.DeleteFormEvent event) {
        LogUtils.LOGD(TAG, "DeleteFormEvent received:");
        if (event.mIsSuccessful) {
            loadDataBySwipe();
        }
    }

    @Subscribe
    public void onEvent(ChangeDiaryViewEvent event) {
        // Returns to the top of the list when the diary view changes; no threadMode is set, so
        // this runs on the posting thread.
        if (mLayoutManager != null) {
            mLayoutManager.scrollToPosition(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerWeeklyPageSelectedEvent event) {
        // Every page records the selected index, but only the page whose index matches takes the
        // date and may refresh.
        mCurrentPageIndexSelected = event.mPageIndex;

        if (mCurrentPageIndexSelected == mPageIndex) {
            /**
             * Refresh date
             */
            mDateOfThisDay = event.mDate;

            /**
             * Refreshed recently? Then no refresh needed
             */
            if (DateTime.now().getMillis() - mLastRefreshDataBySwipe > DELAY_MIN_BEFORE_NEW_REFRESH_BY_SWIPE) {
                // The date above is updated even when this check skips the refresh; for example, a
                // refresh at 6000 ms and a selection at 10000 ms differ by 4000, which is not
                // above 5000, so nothing reloads, while at 11001 ms it refreshes and stores the
                // new time.
                mLastRefreshDataBySwipe = DateTime.now().getMillis();
                refreshData();
            }
        }
    }

    @Subscribe
    public void onEvent(ChangeAppModeEvent event) {
        LogUtils.LOGD(TAG, "Successful to ChangeAppModeEvent()");
        refreshData();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshUnitsEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        refreshData();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.AddTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        if (event.mIsSuccessful) {
            /**
             * At the same date:
             */
            if ((!TextUtils.isEmpty(event.mTrainingDate) && StringUtils.equals(mDateOfThisDay, event.mTrainingDate)) || (event.mTrainingDateTime != null && TimeUnits.isSameDay(event.mTrainingDateTime, mDateOfThisDay))) {
                refreshData();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshDiaryTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshDiaryTrainingEvent received:");
        // An event without a date refreshes each page that already has a date; an event with a
        // date refreshes only the page whose date string matches.
        if ((TextUtils.isEmpty(event.mDate) && !TextUtils.isEmpty(mDateOfThisDay)) || StringUtils.equals(mDateOfThisDay, event.mDate)) {
            refreshData();
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.DeleteTrainingEvent event) {
        // Pages with no date ignore deletions.
        if (event.mIsSuccessful && !TextUtils.isEmpty(mDateOfThisDay)) {
            LogUtils.LOGD(TAG, "DeleteTrainingEventJob received #" + event.mTrainingId);

            // The size check below reads mDataList after the base handler has run.
            super.onEvent(event);

            // When the day is now empty, the app bar is told to refresh and the no-data reload
            // path runs.
            if (mDataList.size() == 0) {
                EventBus.getDefault().post(new RefreshAppBarDiaryLayout(true));

                /**
                 * If no data available: (id not already done) we need to reload all behaviors and network after a deletion of an item
                 */
                refreshIfNoDataAvailable();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TrainingJob.UpdateTrainingEvent event) {
        LogUtils.LOGD(TAG, "RefreshUnitsEvent received:");
        refreshData();
    }

    @Override
    protected boolean extendClickItem(GenericItem genericItem, Object object, int position) {
        // Booking rows open their booking URL when one is set, or else the club schedule for this
        // day; true marks the click handled, and other item types return false.
        if (genericItem instanceof ItemDiaryBooking) {
            ItemDiaryBooking itemDiaryBooking = (ItemDiaryBooking) genericItem;
            if (!TextUtils.isEmpty(itemDiaryBooking.bookingUrl)) {
                HelpUtils.openUrl(this, itemDiaryBooking.bookingUrl);
            } else {
                UIUtils.startActivityFade(getActivity(), GenericActivity.newInstance(GenericActivity.GenericType.BOOKING_SCHEDULE, BookingScheduleFragment.createBundle(mDateOfThisDay), getString(R.string.club_schedule), null));
            }
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectorsDataUpdatedEvent event) {
        LogUtils.LOGD(TAG, "ConnectorsDataUpdatedEvent received:");
        refreshData();
    }
}
