/*
 * Parcelable pair of display strings, a value and a date, that the marker view reads from an
 * entry's data.
 */
package com.nornetia.ui.chart;

import android.os.Parcel;
import android.os.Parcelable;

public class EntryData implements Parcelable {
    public static final Creator<EntryData> CREATOR = new Creator<EntryData>() {
        @Override
        public EntryData createFromParcel(Parcel in) {
            return new EntryData(in);
        }

        @Override
        public EntryData[] newArray(int size) {
            return new EntryData[size];
        }
    };

    private final String mDate;
    final private String mValue;

    public EntryData(final String value, final String date) {
        mDate = date;
        mValue = value;

    }

    /**
     * Fields are read in the order writeToParcel writes them, date then value; changing one order
     * without the other swaps the two strings.
     */
    public EntryData(Parcel in) {
        mDate = in.readString();
        mValue = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDate);
        dest.writeString(mValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getValue() {
        return mValue;
    }

    public String getDate() {
        return mDate;
    }

}
