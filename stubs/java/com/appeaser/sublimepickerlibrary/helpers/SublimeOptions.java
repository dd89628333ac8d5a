// Stand-in for the sublimepicker library's SublimeOptions, written for this project: the settings
// of a date/time picker dialog, built by TimeUtils and passed to the dialog as a Parcelable.
package com.appeaser.sublimepickerlibrary.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which pickers a date/time dialog offers ({@link #ACTIVATE_DATE_PICKER},
 * {@link #ACTIVATE_TIME_PICKER}, or both OR-ed together), which one it shows first, the preselected
 * date (0-based month, as {@link java.util.Calendar} counts) and time, and the selectable date range
 * in epoch milliseconds (both ends 0 when unlimited).
 */
public class SublimeOptions implements Parcelable {
    public static final int ACTIVATE_DATE_PICKER = 0x01;
    public static final int ACTIVATE_TIME_PICKER = 0x02;

    public enum Picker {
        DATE_PICKER,
        TIME_PICKER
    }

    public static final Creator<SublimeOptions> CREATOR = new Creator<SublimeOptions>() {
        @Override
        public SublimeOptions createFromParcel(Parcel in) {
            return new SublimeOptions(in);
        }

        @Override
        public SublimeOptions[] newArray(int size) {
            return new SublimeOptions[size];
        }
    };

    private int mDisplayOptions = ACTIVATE_DATE_PICKER;
    private Picker mPickerToShow = Picker.DATE_PICKER;
    private int mYear;
    private int mMonth;
    private int mDayOfMonth;
    private int mHourOfDay;
    private int mMinute;
    private boolean mIs24HourView;
    private long mMinDate;
    private long mMaxDate;

    public SublimeOptions() {
    }

    protected SublimeOptions(Parcel in) {
        mDisplayOptions = in.readInt();
        mPickerToShow = Picker.values()[in.readInt()];
        mYear = in.readInt();
        mMonth = in.readInt();
        mDayOfMonth = in.readInt();
        mHourOfDay = in.readInt();
        mMinute = in.readInt();
        mIs24HourView = in.readInt() == 1;
        mMinDate = in.readLong();
        mMaxDate = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDisplayOptions);
        dest.writeInt(mPickerToShow.ordinal());
        dest.writeInt(mYear);
        dest.writeInt(mMonth);
        dest.writeInt(mDayOfMonth);
        dest.writeInt(mHourOfDay);
        dest.writeInt(mMinute);
        dest.writeInt(mIs24HourView ? 1 : 0);
        dest.writeLong(mMinDate);
        dest.writeLong(mMaxDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** @param month 0-based month (January is 0) */
    public SublimeOptions setDateParams(int year, int month, int dayOfMonth) {
        mYear = year;
        mMonth = month;
        mDayOfMonth = dayOfMonth;
        return this;
    }

    public SublimeOptions setTimeParams(int hourOfDay, int minute, boolean is24HourView) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
        mIs24HourView = is24HourView;
        return this;
    }

    /** The selectable range, in epoch milliseconds; minDate must not be after maxDate. */
    public SublimeOptions setDateRange(long minDate, long maxDate) {
        if (minDate > maxDate) {
            throw new IllegalArgumentException("minDate " + minDate + " is after maxDate " + maxDate);
        }
        mMinDate = minDate;
        mMaxDate = maxDate;
        return this;
    }

    public SublimeOptions setPickerToShow(Picker picker) {
        mPickerToShow = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        // Any value is stored here. The sublimepicker library's SublimeOptions throws
        // IllegalArgumentException for an invalid combination of pickers.
        mDisplayOptions = displayOptions;
        return this;
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    public boolean isDatePickerActive() {
        return (mDisplayOptions & ACTIVATE_DATE_PICKER) == ACTIVATE_DATE_PICKER;
    }

    public boolean isTimePickerActive() {
        return (mDisplayOptions & ACTIVATE_TIME_PICKER) == ACTIVATE_TIME_PICKER;
    }

    public Picker getPickerToShow() {
        return mPickerToShow;
    }

    public int getYear() {
        return mYear;
    }

    /** 0-based month (January is 0). */
    public int getMonth() {
        return mMonth;
    }

    public int getDayOfMonth() {
        return mDayOfMonth;
    }

    public int getHourOfDay() {
        return mHourOfDay;
    }

    public int getMinute() {
        return mMinute;
    }

    public boolean is24HourView() {
        return mIs24HourView;
    }

    public long getMinDate() {
        return mMinDate;
    }

    public long getMaxDate() {
        return mMaxDate;
    }
}
