package com.nornetia.ui.calendar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nornetia.ui.base.BaseFragment;
import com.nornetia.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Base of the screens made of a pager of days (booking schedule, diary). The subclass creates
 * mCalendarPagerAdapter and keeps mLastPosition on the selected page; this class tells the pages
 * next to the selected one to load ahead, and re-aligns the pager when the day changed while the
 * screen was kept.
 */
public abstract class BaseCalendarFragment extends BaseFragment {

    private static final String TAG = LogUtils.makeLogTag(BaseCalendarFragment.class);

    /**
     * How many pages on each side of the selected one are asked to load ahead. Subclasses can
     * change this through getMaxMemCachePositions.
     */
    private static final int MAX_MEM_CACHE_POSITIONS = 1;

    /**
     * Quick swipes never load the pages they only pass through, because each new call cancels the
     * loading still pending.
     */
    private static final long DELAY_ANTICIPATED_POSITIONS = 800L;

    protected BaseCalendarPagerAdapter mCalendarPagerAdapter;

    protected int mLastPosition;

    /**
     * When true, the next anticipated loading covers both neighbours of the selected page instead
     * of only the one in the direction of the last move.
     */
    protected boolean mWithNeutralAnticipatedPositions;

    private final Handler mAnticipatedPositionsHandler = new Handler(Looper.getMainLooper());

    private LocalDate mCurrentDay = LocalDate.now();

    protected int getMaxMemCachePositions() {
        return MAX_MEM_CACHE_POSITIONS;
    }

    /**
     * Posts the page-selected event of the given page, as an anticipated loading.
     */
    protected abstract void notifyViewPagerPageSelectedEvent(int position);

    /**
     * Called by adjustCurrentDay once the current day moved by offset days.
     */
    protected abstract void adjustCurrentDayPostTreatment(int offset);

    /**
     * After a delay, asks the neighbour pages of mLastPosition to load: both neighbours on the
     * first loading or after a programmatic move, else only the next page in the direction of the
     * move from previousPosition.
     */
    protected void startAnticipatedPositionsTimer(final int previousPosition, final boolean isLoading) {
        // Only the loading of the latest selection may run.
        mAnticipatedPositionsHandler.removeCallbacksAndMessages(null);
        // When previousPosition equals mLastPosition nothing moved, so there is no direction and
        // both sides load.
        final boolean neutral = isLoading || mWithNeutralAnticipatedPositions || previousPosition == mLastPosition;
        // The flag applies to one loading only.
        mWithNeutralAnticipatedPositions = false;
        mAnticipatedPositionsHandler.postDelayed(() -> {
            // The post can fire after the view is gone or the fragment is detached.
            if (!isAdded() || mCalendarPagerAdapter == null) {
                return;
            }
            // mLastPosition is read when the timer fires. With one cached position and a move from
            // 4 to 5, only page 6 is asked to load.
            int current = mLastPosition;
            for (int i = 1; i <= getMaxMemCachePositions(); i++) {
                if (neutral || current > previousPosition) {
                    notifyAnticipatedPosition(current + i);
                }
                if (neutral || current < previousPosition) {
                    notifyAnticipatedPosition(current - i);
                }
            }
        }, DELAY_ANTICIPATED_POSITIONS);
    }

    private void notifyAnticipatedPosition(int position) {
        // Positions outside 0..getCount()-1 are skipped. At page 0, a move to the left asks for
        // nothing.
        if (position >= 0 && position < mCalendarPagerAdapter.getCount()) {
            notifyViewPagerPageSelectedEvent(position);
        }
    }

    /**
     * Called when the screen comes back: if the day changed since the last call, the subclass
     * shifts its views by the number of days passed.
     */
    protected void adjustCurrentDay() {
        LocalDate today = LocalDate.now();
        if (!today.equals(mCurrentDay)) {
            // Positive when days have passed, negative if the clock went back. Coming back two
            // days later gives 2.
            int offset = Days.daysBetween(mCurrentDay, today).getDays();
            // The new day is recorded even when there is no adapter yet, and that shift is not
            // applied later.
            mCurrentDay = today;
            LogUtils.LOGD(TAG, "adjustCurrentDay() offset=" + offset);
            if (mCalendarPagerAdapter != null) {
                adjustCurrentDayPostTreatment(offset);
            }
        }
    }

    /**
     * The calendar screens take their days, clubs and refreshes from the bus while attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lasts from onAttach to onDetach. EventBus rejects a class with no
        // @Subscribe method, so each registered subclass needs one.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Loadings still pending are dropped together with the view.
        mAnticipatedPositionsHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
