/*
 * Shows a club's opening hours in two text views, hiding the slice unless there is at least one
 * weekday line. The open-now text and its selected state come from the club's opening hours, and
 * the weekday lines are joined one per line.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.model.club.Club;

/**
 * Slice of the opening hours of a club: whether it is open now, then the hours of each day.
 */
public class SliceSchedule extends SliceView {

    private final AppCompatTextView mOpenNowTextView;
    private final AppCompatTextView mWeekdaysTextView;

    public SliceSchedule(Context context) {
        this(context, null);
    }

    public SliceSchedule(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOpenNowTextView = findViewById(R.id.slice_subinfo);
        mWeekdaysTextView = findViewById(R.id.slice_info);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_schedule_view;
    }

    public void setSchedule(Club club) {
        // Any missing level, or an empty weekday list, hides the slice; the open-now text alone is
        // not enough to show it.
        if (club == null || club.openingHours == null || club.openingHours.weekdays == null || club.openingHours.weekdays.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setText(mOpenNowTextView, club.openingHours.openNow);
        // Selected while not closed now, so the state follows isClosedNow and not the open-now
        // text.
        mOpenNowTextView.setSelected(!club.openingHours.isClosedNow);
        // Example: two weekday strings give two lines separated by a newline.
        mWeekdaysTextView.setText(TextUtils.join("\n", club.openingHours.weekdays));
    }
}
