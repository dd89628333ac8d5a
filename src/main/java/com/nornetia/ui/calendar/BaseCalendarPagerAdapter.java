/*
 * Maps pager positions to calendar days and back by counting whole days from the start of the
 * range. Context fixes the range once: both ends are cut to the start of their day, the count
 * includes both ends, and today's position is computed when the Context is built. The conversions
 * go through local dates, so the time of day of an input never changes its position.
 */
package com.nornetia.ui.calendar;

import androidx.fragment.app.FragmentManager;

import com.nornetia.model.TimeUnits;
import com.nornetia.ui.widget.FixedFragmentStatePagerAdapter;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * Pager of calendar days: position 0 is the first day of the range given by the Context, each
 * following position is the next day.
 */
public abstract class BaseCalendarPagerAdapter extends FixedFragmentStatePagerAdapter {

    /**
     * The range of days the pager shows.
     */
    public static class Context {
        public final DateTime mFrom;
        public final DateTime mTo;
        public final int mPositionsCount;
        public final boolean mIsSundayFirstDay;
        public int mTodayPosition;

        public Context(DateTime from, DateTime to, boolean isSundayFirstDay) {
            // Cutting to the start of the day keeps mFrom.plusDays(position) at the start of that
            // day, so convertPositionToMs returns the start of each day.
            mFrom = from.withTimeAtStartOfDay();
            mTo = to.withTimeAtStartOfDay();
            mIsSundayFirstDay = isSundayFirstDay;
            // Both ends count: a range from a Monday to the following Wednesday gives 2 + 1 = 3
            // positions.
            mPositionsCount = Days.daysBetween(mFrom.toLocalDate(), mTo.toLocalDate()).getDays() + 1;
            // Not clamped to the range: a today before mFrom gives a negative position, and a
            // today after mTo gives one at or above mPositionsCount. This is the only field that
            // is not final.
            mTodayPosition = Days.daysBetween(mFrom.toLocalDate(), DateTime.now().toLocalDate()).getDays();
        }
    }

    private final Context mContext;

    public BaseCalendarPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mContext.mPositionsCount;
    }

    public int getTodayPosition() {
        return mContext.mTodayPosition;
    }

    public long convertPositionToMs(int position) {
        return mContext.mFrom.plusDays(position).getMillis();
    }

    /**
     * The day of the position in the server date format.
     */
    public String convertPositionToDate(int position) {
        return TimeUnits.dateTimeToDateServer(mContext.mFrom.plusDays(position));
    }

    public int convertDateTimeToPosition(DateTime dateTime) {
        // Also not clamped, so a day outside the range gives a negative or out-of-count position.
        // A caller that needs a valid page has to check the result against getCount().
        return Days.daysBetween(mContext.mFrom.toLocalDate(), dateTime.toLocalDate()).getDays();
    }

    public int convertMsToPosition(long ms) {
        // The milliseconds are read in the default time zone before being converted to a day.
        return convertDateTimeToPosition(new DateTime(ms));
    }
}
