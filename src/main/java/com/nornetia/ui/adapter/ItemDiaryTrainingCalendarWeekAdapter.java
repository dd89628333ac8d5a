/*
 * Binds weeks of a training calendar, one row per CalendarWeek of CalendarDayTraining, using a
 * dedicated week layout. The weeks are handed to the base adapter at construction. Each bind
 * labels the row's day slots in order and wires all seven day views to the shared day listener.
 */
package com.nornetia.ui.adapter;

import android.content.Context;

import com.nornetia.R;
import com.nornetia.model.calendar.CalendarDayTraining;
import com.nornetia.model.calendar.CalendarWeek;

import java.util.ArrayList;

public class ItemDiaryTrainingCalendarWeekAdapter
        extends ItemCalendarWeekAdapter<CalendarWeek<CalendarDayTraining>> {

    public ItemDiaryTrainingCalendarWeekAdapter(long id, Context context,
                                                ArrayList<CalendarWeek<CalendarDayTraining>> weeks,
                                                boolean isUserLogged,
                                                long userTargetId,
                                                int selectedDay,
                                                ItemCalendarWeekListener listener) {
        super(id, context, isUserLogged, userTargetId, selectedDay, listener);
        setData(weeks);
    }
    
    @Override
    protected int getLayoutResource() {
        return R.layout.item_diary_training_calendar_week_view;
    }

    @Override
    public void onBindDataItemViewHolder(ViewHolder holder, int position) {
        // Slots are filled in the week's iteration order starting at 0, each labeled with its day
        // of month, so a day dated the 9th shows "9" in its slot.
        int day = 0;
        for (CalendarDayTraining calendarDay : getData().get(position)) {
            setDay(day, Integer.toString(calendarDay.dateTime.getDayOfMonth()), calendarDay, holder);
            day++;
        }

        // Listeners go on all seven day views whatever number of days the week held.
        setDayListener(holder.mDay1);
        setDayListener(holder.mDay2);
        setDayListener(holder.mDay3);
        setDayListener(holder.mDay4);
        setDayListener(holder.mDay5);
        setDayListener(holder.mDay6);
        setDayListener(holder.mDay7);
    }
}
