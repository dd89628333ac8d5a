package com.nornetia.ui.diary;

import android.text.TextUtils;
import android.view.View;
import android.widget.PopupMenu;

import com.nornetia.R;
import com.nornetia.ui.event.ViewPagerWeeklyPageSelectedEvent;
import com.nornetia.ui.util.MultiClicksFilter;
import com.nornetia.ui.widget.list.BaseListFragment;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * One day page of the diary pager. The page knows its day only once the pager selected it (or
 * asked it to load ahead): the page-selected event carries the date of the page.
 */
public abstract class BaseDayFragment<T> extends BaseListFragment<T> {

    private static final String TAG = LogUtils.makeLogTag(BaseDayFragment.class);

    /**
     * Five seconds between two reloads of the same date.
     */
    private static final long DELAY_MIN_BEFORE_NEW_REFRESH = 5000L;

    /**
     * The day of this page in the server date format; empty until the pager selected the page.
     */
    protected String mDateOfThisDay;

    // The list base keeps its own filter private; the rows' actions use this one.
    protected final MultiClicksFilter mMultiClicksFilter = new MultiClicksFilter();

    /**
     * Zero, so the first selection always loads.
     */
    private long mLastRefreshData = 0;

    /**
     * Reloads the day.
     */
    protected abstract void refreshData();

    /**
     * Menu of the header of the day: the day can be loaded again.
     */
    public void showOverflowHeaderMenu(View view) {
        // The menu is anchored to the header view that was tapped.
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.menu_day_header, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_day_header_refresh) {
                refreshData();
                return true;
            }
            return false;
        });
        popupMenu.show();
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    protected boolean isSwipeEnable() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerWeeklyPageSelectedEvent event) {
        // Every page records which page is selected, even when the event is for another page.
        mCurrentPageIndexSelected = event.mPageIndex;
        if (event.mPageIndex == mPageIndex) {
            // A new date always reloads at once, whatever the delay.
            boolean dateChanged = !TextUtils.equals(mDateOfThisDay, event.mDate);
            mDateOfThisDay = event.mDate;
            // A page already loaded for this date is not reloaded more than once in a short time.
            if (dateChanged || DateTime.now().getMillis() - mLastRefreshData > DELAY_MIN_BEFORE_NEW_REFRESH) {
                // The time is taken before refreshData(), so a reload that fails still counts.
                mLastRefreshData = DateTime.now().getMillis();
                LogUtils.LOGD(TAG, "Page #" + mPageIndex + " selected for " + mDateOfThisDay);
                refreshData();
            }
        }
    }
}
