package com.nornetia.ui.calendar;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import com.nornetia.model.TimeUnits;
import com.nornetia.ui.widget.WeekDatePicker;

import org.joda.time.DateTime;
import org.threeten.bp.LocalDate;

/**
 * Day pager whose range is made of whole weeks, so that a week date picker can cover it.
 */
public abstract class WeeklyPagerAdapter extends BaseCalendarPagerAdapter {

    public WeeklyPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager, context);
    }

    /**
     * The range starts daysBefore days before today, pulled back to the first day of its week,
     * and ends daysAfter days after today, pushed to the last day of its week.
     */
    public static Context build(int daysBefore, int daysAfter) {
        boolean isSundayFirstDay = TimeUnits.isSundayFirstDayOfWeek();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        DateTime from = today.minusDays(daysBefore);
        // With Monday first, a start that falls on a Wednesday is pulled back 2 days.
        from = from.minusDays(dayIndexInWeek(from, isSundayFirstDay));
        DateTime to = today.plusDays(daysAfter);
        to = to.plusDays(6 - dayIndexInWeek(to, isSundayFirstDay));
        // The range always spans whole weeks, so the count is a multiple of 7.
        return new Context(from, to, isSundayFirstDay);
    }

    private static int dayIndexInWeek(DateTime date, boolean isSundayFirstDay) {
        // Joda: Monday is 1 ... Sunday is 7.
        return isSundayFirstDay ? date.getDayOfWeek() % 7 : date.getDayOfWeek() - 1;
    }

    /**
     * Called when the current day changed by offset days while the screen was kept: today's
     * position moves on, and the picker and its label show the selected date again.
     */
    public void shiftWithOffset(WeekDatePicker weekDatePicker, AppCompatTextView dayTextView, DateTime currentSelectedDate, int offset) {
        // The range itself stays put; only today's place inside it moves by offset.
        getContext().mTodayPosition += offset;
        if (currentSelectedDate != null) {
            weekDatePicker.selectDay(LocalDate.of(currentSelectedDate.getYear(),
                    currentSelectedDate.getMonthOfYear(), currentSelectedDate.getDayOfMonth()));
            dayTextView.setText(TimeUnits.dateTimeToString(currentSelectedDate, true, true, true, true, true));
        }
        // Rebuilds the pages so they take the new today into account.
        notifyDataSetChanged();
    }
}
