package com.nornetia.ui.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.ui.widget.list.BaseListFragment;

import org.joda.time.DateTime;

/**
 * One month of a calendar, listed week by week: the range runs from the first day of the week of
 * the month's first day to the last day of the week of the month's last day.
 */
public abstract class CalendarMonthFragment<T> extends BaseListFragment<T> {

    private static final String BUNDLE_KEY_INITIAL_DATE = "initial_date";
    private static final String BUNDLE_KEY_USER_TARGET_ID = "user_target_id";

    protected String mFromDate;
    protected String mEndDate;
    protected int mMonthOfYear;
    protected DateTime mCurrentSelectedDate;
    protected long mUserTargetId = -1L;

    private DateTime mFromDateTime;
    private DateTime mEndDateTime;

    /**
     * initialDate is a time in the month to show, in milliseconds.
     */
    protected static Bundle createBundle(long initialDate, Bundle bundle) {
        bundle.putLong(BUNDLE_KEY_INITIAL_DATE, initialDate);
        return bundle;
    }

    protected abstract void refreshData();

    @Override
    protected int getContentLayoutResource() {
        return R.layout.fragment_data_recyclerview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without an initial date the fragment shows the current month.
        DateTime initialDate = args != null && args.containsKey(BUNDLE_KEY_INITIAL_DATE) ?
                new DateTime(args.getLong(BUNDLE_KEY_INITIAL_DATE)) : DateTime.now();
        if (args != null) {
            mUserTargetId = args.getLong(BUNDLE_KEY_USER_TARGET_ID, -1L);
        }
        // The selected date starts as now, whatever month is shown.
        mCurrentSelectedDate = DateTime.now();
        mMonthOfYear = initialDate.getMonthOfYear();

        boolean isSundayFirstDay = TimeUnits.isSundayFirstDayOfWeek();
        DateTime firstDay = initialDate.withDayOfMonth(1).withTimeAtStartOfDay();
        // The last day of the month is the first day of the next month minus one day.
        DateTime lastDay = firstDay.plusMonths(1).minusDays(1);
        // With Monday first, a month starting on a Wednesday has index 2, so the range starts on
        // the Monday two days before.
        mFromDateTime = firstDay.minusDays(dayIndexInWeek(firstDay, isSundayFirstDay));
        // The range is pushed to the end of the last week, so it always spans whole weeks: 28 to
        // 42 days.
        mEndDateTime = lastDay.plusDays(6 - dayIndexInWeek(lastDay, isSundayFirstDay));
        mFromDate = TimeUnits.dateTimeToDateServer(mFromDateTime);
        mEndDate = TimeUnits.dateTimeToDateServer(mEndDateTime);

        setupList();
        // The subclass sets its adapter once this returns: the first load waits for it.
        loadDataListWithDelay();
    }

    private static int dayIndexInWeek(DateTime date, boolean isSundayFirstDay) {
        // Joda counts Monday as 1 through Sunday as 7. With Sunday first this gives Sunday 0 and
        // Saturday 6; otherwise Monday 0 and Sunday 6.
        return isSundayFirstDay ? date.getDayOfWeek() % 7 : date.getDayOfWeek() - 1;
    }

    /**
     * True when the day of dateTime is inside the loaded range.
     */
    protected boolean isDateFoundIntoRange(DateTime dateTime) {
        // This is false until onViewCreated has set the range.
        if (dateTime == null || TextUtils.isEmpty(mFromDate) || TextUtils.isEmpty(mEndDate)) {
            return false;
        }
        DateTime day = dateTime.withTimeAtStartOfDay();
        // Both ends of the range are included.
        return !day.isBefore(mFromDateTime) && !day.isAfter(mEndDateTime);
    }
}
