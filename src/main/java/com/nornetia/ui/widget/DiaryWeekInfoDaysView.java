/*
 * Builds, once at construction, a horizontal row of seven centred labels, each the upper-cased
 * first letter of a short weekday name in the default locale, ordered from the default calendar's
 * first day of the week and sharing the row's width equally.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Row of the week day initials over the diary's week, starting on the locale's first day of the
 * week.
 */
public class DiaryWeekInfoDaysView extends LinearLayoutCompat {

    public DiaryWeekInfoDaysView(Context context) {
        super(context);
        init(context);
    }

    public DiaryWeekInfoDaysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiaryWeekInfoDaysView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        int firstDay = Calendar.getInstance().getFirstDayOfWeek();

        // With Monday (2) as first day, i = 0 gives ((2 - 1 + 0) % 7) + 1 = 2 and i = 6 gives (7 %
        // 7) + 1 = 1, so the row wraps round and ends on Sunday.
        for (int i = 0; i < 7; i++) {
            // Calendar days run from SUNDAY (1) to SATURDAY (7)
            int day = ((firstDay - 1 + i) % 7) + 1;
            String name = dayNames[day];

            AppCompatTextView dayView = new AppCompatTextView(context);
            dayView.setGravity(Gravity.CENTER);
            // The empty check keeps substring(0, 1) from throwing on a blank weekday name.
            dayView.setText(name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.getDefault()));
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
