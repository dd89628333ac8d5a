/*
 * Rebuilds a flat list of text rows from one program calendar on each setVersion call: a header
 * per week, a row per day, and a clickable row per content of that day. The version index picks
 * the calendar, falling back to the first. The version button shows the calendar's name only when
 * there are several versions. Only content rows are clickable; they forward their content to the
 * listener stored by setListener. That listener is read at click time, so it can be set before or
 * after setVersion.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.program.ProgramCalendar;
import com.nornetia.model.program.ProgramCalendarsList;
import com.nornetia.model.program.ProgramDay;
import com.nornetia.model.program.ProgramDayContent;
import com.nornetia.model.program.ProgramWeek;

/**
 * Slice of the calendar of a program: for the chosen version, its weeks, their days and the
 * contents of each day. A click on a content tells the listener; when the program has several
 * versions, the version button lets the user choose one.
 */
public class SliceProgramDaysCalendarList extends SliceView {

    /**
     * Receives the content of the clicked row.
     */
    public interface OnDayContentClickListener {
        void onItemClick(ProgramDayContent content);
    }

    private final AppCompatTextView mVersionButton;
    private final LinearLayout mDaysLayout;
    private OnDayContentClickListener mListener;

    public SliceProgramDaysCalendarList(Context context) {
        this(context, null);
    }

    public SliceProgramDaysCalendarList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVersionButton = findViewById(R.id.slice_version);
        mDaysLayout = findViewById(R.id.slice_items);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_program_calendar_view;
    }

    public void setListener(OnDayContentClickListener listener) {
        mListener = listener;
    }

    public void setOnClickVersionListener(View.OnClickListener listener) {
        mVersionButton.setOnClickListener(listener);
    }

    /**
     * Shows the calendar of the version at this index (the first one when out of range).
     */
    public void setVersion(ProgramCalendarsList calendars, int versionIndex) {
        mDaysLayout.removeAllViews();
        // Hides the whole slice when there is no calendar at all, after the rows are cleared.
        if (calendars == null || calendars.calendars == null || calendars.calendars.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Example: with 3 versions, index 1 picks the second, while index 5 or -1 falls back to
        // the first.
        ProgramCalendar calendar = calendars.calendars.get(versionIndex >= 0 && versionIndex < calendars.calendars.size() ? versionIndex : 0);
        // A single version passes null, so no name is set on the button.
        setText(mVersionButton, calendars.calendars.size() > 1 ? calendar.name : null);

        if (calendar.weeks == null) {
            return;
        }
        for (ProgramWeek week : calendar.weeks) {
            // The week header is a localized string formatted with the week number.
            addRow(R.layout.slice_group_item, getContext().getString(R.string.lists_week, week.week), null);
            if (week.days == null) {
                continue;
            }
            for (ProgramDay day : week.days) {
                // A day with a date shows it; otherwise the localized day label with its number is
                // used.
                addRow(R.layout.slice_bullet_item, !TextUtils.isEmpty(day.date) ? day.date : getContext().getString(R.string.lists_day, day.day), null);
                if (day.contents == null) {
                    continue;
                }
                for (ProgramDayContent content : day.contents) {
                    View row = addRow(R.layout.slice_day_content_item, content.name, content);
                    // The selected state marks finished contents; any other state leaves the row
                    // unselected.
                    row.setSelected(content.state == com.nornetia.model.ContentState.FINISHED);
                }
            }
        }
    }

    private View addRow(int layoutResId, String text, ProgramDayContent content) {
        AppCompatTextView row = (AppCompatTextView) LayoutInflater.from(getContext()).inflate(layoutResId, mDaysLayout, false);
        row.setText(text);
        // Week headers and day rows pass null content, so they get no click listener.
        if (content != null) {
            row.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(content);
                }
            });
        }
        mDaysLayout.addView(row);
        return row;
    }
}
