/*
 * Shows a row of seven day cells for the week that holds the selected date, and keeps that date
 * within optional minimum and maximum limits. Every change of selection, limits or first weekday
 * goes through buildWeek, which throws away and recreates all seven cells. Taps reach onDayClick
 * through each cell's listener. Horizontal swipes are caught in dispatchTouchEvent by a gesture
 * detector whose onFling calls changeWeek; the children then get a cancel instead of the event.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.nornetia.util.ColorUtils;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.TemporalAdjusters;

import java.util.Locale;

/**
 * One week of days, the selected day marked. A tap selects a day; a swipe shows the previous or
 * next week. Both are told to the listeners, with whether the date fell out of the limits (then
 * the nearest allowed date is kept). Selecting a day from code tells no one.
 */
public class WeekDatePicker extends LinearLayoutCompat {

    public interface OnDateSelectedListener {
        void onDateSelected(LocalDate date, boolean isDateLimitReached);
    }

    public interface OnWeekChangedListener {
        void onWeekChanged(LocalDate firstDayOfWeek, boolean isDateLimitReached);
    }

    /**
     * Together with the selected date this fixes the shown week, which starts on the last such
     * weekday on or before the selected date.
     */
    private DayOfWeek mFirstDayOfWeek = DayOfWeek.MONDAY;
    /**
     * Either limit may be null, which leaves that side open.
     */
    private LocalDate mMinDate;
    private LocalDate mMaxDate;
    /**
     * Starts at today's date by the device clock.
     */
    private LocalDate mSelectedDate = LocalDate.now();
    private OnDateSelectedListener mOnDateSelectedListener;
    private OnWeekChangedListener mOnWeekChangedListener;
    private GestureDetector mGestureDetector;
    /**
     * onFling sets it while the current event is fed to the detector, and dispatchTouchEvent
     * resets it before each event, so it only ever describes the event being dispatched.
     */
    private boolean mIsFlingHandled = false;

    public WeekDatePicker(Context context) {
        super(context);
        init(context);
    }

    public WeekDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WeekDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when it moved farther across than up or down. A negative x
                // velocity (finger moving left) shows the next week, and a positive one shows the
                // previous week. e1 can be null when the detector missed the down event.
                if (e1 != null && Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
                    mIsFlingHandled = true;
                    changeWeek(velocityX < 0 ? 1 : -1);
                    return true;
                }
                return false;
            }
        });
        buildWeek();
    }

    /**
     * @param dayOfWeek the first day as a {@link DayOfWeek} value, 1 (Monday) to 7 (Sunday)
     */
    public void setFirstDayOfWeek(int dayOfWeek) {
        // DayOfWeek.of throws for values outside 1 to 7.
        mFirstDayOfWeek = DayOfWeek.of(dayOfWeek);
        buildWeek();
    }

    /**
     * The selected date is not clamped here, so it may sit outside the new limits until the next
     * tap or swipe; buildWeek then draws it dimmed.
     */
    public void setLimits(LocalDate minDate, LocalDate maxDate) {
        mMinDate = minDate;
        mMaxDate = maxDate;
        buildWeek();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        mOnDateSelectedListener = listener;
    }

    public void setOnWeekChangedListener(OnWeekChangedListener listener) {
        mOnWeekChangedListener = listener;
    }

    /**
     * A null date is ignored, and the date is taken as given, without clamping.
     */
    public void selectDay(LocalDate date) {
        if (date != null) {
            mSelectedDate = date;
            buildWeek();
        }
    }

    /**
     * Every touch goes through the swipe detector first; taps still reach the days.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        mIsFlingHandled = false;
        mGestureDetector.onTouchEvent(event);

        if (mIsFlingHandled) {
            // The week changed: the day under the finger must not take the gesture as a tap
            MotionEvent cancel = MotionEvent.obtain(event);
            // A copy is changed rather than the incoming event, and recycle returns the copy to
            // the pool once the children have seen it. Returning true consumes the event.
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps receiving the gesture started outside the days, so that it can be a swipe
        return true;
    }

    private LocalDate getFirstDayOfWeek(LocalDate date) {
        // With Sunday first, a Wednesday maps back to the Sunday before it, and a Sunday maps to
        // itself.
        return date.with(TemporalAdjusters.previousOrSame(mFirstDayOfWeek));
    }

    private boolean isOutOfLimits(LocalDate date) {
        return (mMinDate != null && date.isBefore(mMinDate)) || (mMaxDate != null && date.isAfter(mMaxDate));
    }

    /**
     * The minimum is checked first, so if the limits are crossed the minimum wins.
     */
    private LocalDate clamp(LocalDate date) {
        if (mMinDate != null && date.isBefore(mMinDate)) {
            return mMinDate;
        }
        if (mMaxDate != null && date.isAfter(mMaxDate)) {
            return mMaxDate;
        }
        return date;
    }

    private void changeWeek(int weeks) {
        LocalDate firstDay = getFirstDayOfWeek(mSelectedDate).plusWeeks(weeks);
        // The move is refused only when both the first and the last day of the target week are out
        // of limits. With Monday first and the minimum on a Wednesday, swiping back from a Monday
        // gives a target Monday before the minimum but a Sunday inside it, so the move happens and
        // clamp turns the shifted Monday into the minimum Wednesday.
        boolean limitReached = isOutOfLimits(firstDay) && isOutOfLimits(firstDay.plusDays(6));

        if (!limitReached) {
            mSelectedDate = clamp(mSelectedDate.plusWeeks(weeks));
            buildWeek();
        }

        // The listener hears of every swipe, refused or not, and gets the target week's first day
        // even when the shown week stayed put.
        if (mOnWeekChangedListener != null) {
            mOnWeekChangedListener.onWeekChanged(firstDay, limitReached);
        }
    }

    private void onDayClick(LocalDate date) {
        // The flag describes the tapped date, while the listener gets the clamped date.
        // Out-of-limit cells are disabled, so a tap on them normally does not get here.
        boolean limitReached = isOutOfLimits(date);
        mSelectedDate = clamp(date);
        buildWeek();

        if (mOnDateSelectedListener != null) {
            mOnDateSelectedListener.onDateSelected(mSelectedDate, limitReached);
        }
    }

    private void buildWeek() {
        removeAllViews();

        int accent = ColorUtils.getThemeAccent1Color(getContext());
        int padding = Math.round(6 * getResources().getDisplayMetrics().density);
        LocalDate day = getFirstDayOfWeek(mSelectedDate);

        for (int i = 0; i < 7; i++) {
            final LocalDate date = day.plusDays(i);
            boolean selected = date.equals(mSelectedDate);

            AppCompatTextView dayView = new AppCompatTextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, padding, 0, padding);
            dayView.setText(date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()) + "\n" + date.getDayOfMonth());
            // Out-of-limit days are disabled, so they take no taps, and they are dimmed to 40%
            // opacity.
            dayView.setEnabled(!isOutOfLimits(date));
            dayView.setAlpha(isOutOfLimits(date) ? 0.4f : 1f);

            // Only the selected day gets the rounded accent background and white text; the other
            // days keep the default text look.
            if (selected) {
                GradientDrawable background = new GradientDrawable();
                background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
                background.setColor(accent);
                dayView.setBackground(background);
                dayView.setTextColor(0xFFFFFFFF);
            }

            dayView.setOnClickListener(v -> onDayClick(date));
            // Zero width with weight 1 splits the row into seven equal shares.
            addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
