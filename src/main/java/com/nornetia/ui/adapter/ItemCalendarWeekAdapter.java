/*
 * Month grid in which each row is a week of seven day cells. Subclasses give the row layout and,
 * when binding, call setDay for each slot and setDayListener on each day view. setDay stores the
 * CalendarDay and the week's data position as view tags. The click handler reads both tags back
 * and passes them to selectDay. When a list height is given, each row's height is a fixed share of
 * it, set when the row is created.
 */
package com.nornetia.ui.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.calendar.CalendarDay;
import com.nornetia.model.calendar.CalendarDayTraining;
import com.nornetia.ui.widget.list.BaseRecyclerViewHolder;

/**
 * Weeks of a month calendar, one row of seven days per week. The rows share the list height, six
 * weeks at most. A click on a day tells the listener the week and the day.
 */
public abstract class ItemCalendarWeekAdapter<T extends Parcelable> extends HFRecyclerViewAdapter<T, ItemCalendarWeekAdapter.ViewHolder> {

    /**
     * Divisor for the row height: with a list height of 1200 px each week row gets 200 px. The
     * division is integer, so 1000 px gives 166 px rows and leaves 4 px unused.
     */
    private static final int MAX_WEEKS_IN_MONTH = 6;

    public interface ItemCalendarWeekListener extends BaseRecyclerViewAdapter.ItemBaseListener {

        void selectDay(int itemWeekPosition, CalendarDay itemDay);
    }

    protected final boolean mIsUserLogged;
    protected final long mUserTargetId;
    /**
     * A value of 0 or less keeps the height the row layout declares.
     */
    private final int mListHeight;

    public ItemCalendarWeekAdapter(long id, Context context, boolean isUserLogged, long userTargetId, int listHeight,
                                   ItemCalendarWeekListener listener) {
        super(id, context);
        mIsUserLogged = isUserLogged;
        mUserTargetId = userTargetId;
        mListHeight = listHeight;
        setListener(listener);
    }

    protected abstract int getLayoutResource();

    @Override
    protected ViewHolder onCreateDataItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayoutResource(), parent, false);
        if (mListHeight > 0) {
            // Inflating with a parent and attachToRoot false gives the view layout params from the
            // parent, so params can be changed here before the holder exists.
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = mListHeight / MAX_WEEKS_IN_MONTH;
            v.setLayoutParams(params);
        }
        return new ViewHolder(v);
    }

    /**
     * Shows a day in its slot (0 for the first day of the week): its label, and for a training
     * day whether it is out of the month, today, selected or with contents.
     */
    protected void setDay(int dayIndex, String label, CalendarDay day, ViewHolder holder) {
        AppCompatTextView dayView = holder.getDay(dayIndex);
        // Only slots 0 to 6 map to a view; any other index quietly does nothing.
        if (dayView == null) {
            return;
        }
        dayView.setText(label);
        // The click handler reads these tags when the day is clicked, so rebinding a slot with
        // another day changes what a click reports without setting a new listener.
        dayView.setTag(day);
        // Converts the adapter position to a data position: with a header view, adapter position 3
        // is stored as week 2. Without a header it is stored as is.
        dayView.setTag(R.id.calendar_week_position, holder.getAdapterPosition() - (hasHeaderView() ? 1 : 0));
        if (day instanceof CalendarDayTraining) {
            CalendarDayTraining training = (CalendarDayTraining) day;
            // Days of the previous or next month are drawn at 40% opacity.
            dayView.setAlpha(training.isCurrentMonth ? 1F : 0.4F);
            // Selected and today share the selected state, so the layout's selector draws them the
            // same way.
            dayView.setSelected(training.isSelected || training.isToday);
            // Activated marks a day with at least one content; null content counts as empty.
            dayView.setActivated(training.content != null && training.content.size() > 0);
        }
    }

    protected void setDayListener(View dayView) {
        // Set once per day view; the handler takes its data from the tags at click time rather
        // than from captured values.
        dayView.setOnClickListener(v -> {
            Object day = v.getTag();
            Object weekPosition = v.getTag(R.id.calendar_week_position);
            // A view with no CalendarDay tag ignores clicks. A missing or non-integer week tag is
            // reported as -1.
            if (getListener() != null && day instanceof CalendarDay) {
                ((ItemCalendarWeekListener) getListener()).selectDay(weekPosition instanceof Integer ? (Integer) weekPosition : -1, (CalendarDay) day);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerViewHolder {

        public AppCompatTextView mDay1;
        public AppCompatTextView mDay2;
        public AppCompatTextView mDay3;
        public AppCompatTextView mDay4;
        public AppCompatTextView mDay5;
        public AppCompatTextView mDay6;
        public AppCompatTextView mDay7;

        ViewHolder(@NonNull View v) {
            super(v);
            mDay1 = v.findViewById(R.id.day1);
            mDay2 = v.findViewById(R.id.day2);
            mDay3 = v.findViewById(R.id.day3);
            mDay4 = v.findViewById(R.id.day4);
            mDay5 = v.findViewById(R.id.day5);
            mDay6 = v.findViewById(R.id.day6);
            mDay7 = v.findViewById(R.id.day7);
        }

        /**
         * Maps slot 0 to the first day view through slot 6 to the seventh; any other index returns
         * null.
         */
        AppCompatTextView getDay(int index) {
            switch (index) {
                case 0: return mDay1;
                case 1: return mDay2;
                case 2: return mDay3;
                case 3: return mDay4;
                case 4: return mDay5;
                case 5: return mDay6;
                case 6: return mDay7;
                default: return null;
            }
        }

        @Override
        public void onClearHolder(Context context) {
            // Clears all seven slots, matching the indexes getDay accepts.
            for (int i = 0; i < 7; i++) {
                getDay(i).setOnClickListener(null);
            }
        }
    }
}
