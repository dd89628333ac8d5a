/*
 * Day, month and year picker built on three number-picker panels: the first panel is the day, its
 * first complement the month and its second complement the year. Builder.setup moves the start
 * date into min..max, sets the wheels' ranges and the short month names. Once the view exists,
 * every month or year change calls refreshDayRange, which pulls the month back inside the bounds
 * and narrows the day wheel to the month's real length and to the bound days. getResult joins
 * year, month and day with '|'.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.shawnlin.numberpicker.NumberPicker;

import org.joda.time.DateTime;

import java.text.DateFormatSymbols;

/**
 * Date picker made of three wheels, day, month and year, kept within a min and a max date. The
 * result is "year|month|day".
 */
public class DateDialogFragment extends BaseNumberPickerDialogFragment {

    /**
     * Null means no bound on that side; both are set by Builder.setup.
     */
    private DateTime mMinDate;
    private DateTime mMaxDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Only month and year changes are watched; the day wheel's own range already keeps the day
        // valid.
        NumberPicker.OnValueChangeListener onValueChange = (picker, oldVal, newVal) -> refreshDayRange();
        mPanelFirstNumberPickerCompl.setOnValueChangedListener(onValueChange);
        mPanelFirstNumberPickerCompl2.setOnValueChangedListener(onValueChange);
        // Run once at start, so the first month's day range applies before the user moves
        // anything.
        refreshDayRange();

        return view;
    }

    /**
     * The day wheel runs to the length of the chosen month, and no further than the max date.
     */
    private void refreshDayRange() {
        int year = mPanelFirstNumberPickerCompl2.getValue();
        int month = mPanelFirstNumberPickerCompl.getValue();
        // The year wheel already stays within the min year and the max year, so only the month
        // needs pulling back; with the max date in month 3 of the chosen year, month 7 becomes 3.
        if (mMaxDate != null && year == mMaxDate.getYear() && month > mMaxDate.getMonthOfYear()) {
            month = mMaxDate.getMonthOfYear();
            mPanelFirstNumberPickerCompl.setValue(month);
        }
        if (mMinDate != null && year == mMinDate.getYear() && month < mMinDate.getMonthOfYear()) {
            month = mMinDate.getMonthOfYear();
            mPanelFirstNumberPickerCompl.setValue(month);
        }
        int day = mPanelFirstNumberPicker.getValue();

        // Length of the chosen month from Joda: February of a leap year gives 29.
        int maxDay = new DateTime(year, month, 1, 0, 0).dayOfMonth().getMaximumValue();
        int minDay = 1;
        // In the max date's own month the day stops at its day, and in the min date's month it
        // starts at its day; with a min day of 20 and the wheel at 5, the day becomes 20.
        if (mMaxDate != null && year == mMaxDate.getYear() && month == mMaxDate.getMonthOfYear()) {
            maxDay = Math.min(maxDay, mMaxDate.getDayOfMonth());
        }
        if (mMinDate != null && year == mMinDate.getYear() && month == mMinDate.getMonthOfYear()) {
            minDay = mMinDate.getDayOfMonth();
        }

        mPanelFirstNumberPicker.setMinValue(minDay);
        mPanelFirstNumberPicker.setMaxValue(maxDay);
        // Keeps the current day but clamps it into the new range: day 31 moved to a 30-day month
        // becomes 30.
        mPanelFirstNumberPicker.setValue(Math.min(Math.max(day, minDay), maxDay));
    }

    @Override
    protected String getResult() {
        // The month runs 1..12 and nothing is padded: 7 March of year Y gives "Y|3|7".
        return mPanelFirstNumberPickerCompl2.getValue() + "|" + mPanelFirstNumberPickerCompl.getValue() + "|" + mPanelFirstNumberPicker.getValue();
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected DateDialogFragment getDialog() {
            return (DateDialogFragment) mDialog;
        }

        @Override
        protected DateDialogFragment createDialogInstance() {
            return new DateDialogFragment();
        }

        @Override
        public DateDialogFragment.Builder setTitle(String... titles) {
            return (DateDialogFragment.Builder) super.setTitle(titles);
        }

        /**
         * @param date    the date shown first; the max date when null or out of range
         */
        public DateDialogFragment.Builder setup(DateTime date, DateTime minDate, DateTime maxDate) {
            // The fallback is the max date, or now when there is no max.
            DateTime current = date;
            if (current == null || (maxDate != null && current.isAfter(maxDate)) || (minDate != null && current.isBefore(minDate))) {
                current = maxDate != null ? maxDate : DateTime.now();
            }

            getDialog().mMinDate = minDate;
            getDialog().mMaxDate = maxDate;

            // The day wheel starts at 1..31 and is narrowed to the chosen month once the view is
            // created.
            getDialog().setPanelFirstMin(1);
            getDialog().setPanelFirstMax(31);
            getDialog().setPanelFirstValue(current.getDayOfMonth());

            getDialog().setPanelFirstComplMin(1);
            getDialog().setPanelFirstComplMax(12);
            getDialog().setPanelFirstComplValue(current.getMonthOfYear());
            String[] months = new String[12];
            // getShortMonths can return 13 entries, so only the first 12 are copied to match the
            // 1..12 month range.
            System.arraycopy(new DateFormatSymbols().getShortMonths(), 0, months, 0, 12);
            getDialog().setPanelFirstComplMinDisplayedValues(months);

            // Without a min, the years go back 100 from the start date; without a max, they end at
            // the start date's year.
            getDialog().setPanelFirstCompl2Min(minDate != null ? minDate.getYear() : current.getYear() - 100);
            getDialog().setPanelFirstCompl2Max(maxDate != null ? maxDate.getYear() : current.getYear());
            getDialog().setPanelFirstCompl2Value(current.getYear());

            return this;
        }
    }
}
