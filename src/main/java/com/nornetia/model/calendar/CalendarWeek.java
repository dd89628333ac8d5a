/*
 * One calendar row: a list of days of any CalendarDay kind, which CalendarDayTrainingsList fills
 * with up to seven days. It also declares itself Parcelable, with a CREATOR that builds it from a
 * Parcel.
 */
package com.nornetia.model.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CalendarWeek<T extends CalendarDay> extends ArrayList<T> implements Parcelable {

    public CalendarWeek() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public CalendarWeek(final Parcel in) {}

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {}

    public static final Parcelable.Creator<CalendarWeek> CREATOR = new Parcelable.Creator<CalendarWeek>() {
        @Override
        public CalendarWeek createFromParcel(Parcel in) {
            return new CalendarWeek(in);
        }

        @Override
        public CalendarWeek[] newArray(int size) {
            return new CalendarWeek[size];
        }
    };

}
