/*
 * Holds the calendar versions of a program and passes them through a Parcel as one list. Each
 * ProgramCalendar entry is written and read back through its own Parcel code, using
 * ProgramCalendar's class loader.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The calendar versions of a program; ProgramCalendarsListConverter reads one object or an array.
 */
public class ProgramCalendarsList implements Parcelable {

    public ArrayList<ProgramCalendar> calendars;

    public ProgramCalendarsList() {
    }

    public ProgramCalendarsList(Parcel in) {
        // readList fills the list it is given rather than returning one, so the empty list has to
        // exist first.
        calendars = new ArrayList<>();
        in.readList(calendars, ProgramCalendar.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(calendars);
    }

    public static final Parcelable.Creator<ProgramCalendarsList> CREATOR = new Parcelable.Creator<ProgramCalendarsList>() {
        @Override
        public ProgramCalendarsList createFromParcel(Parcel in) {
            return new ProgramCalendarsList(in);
        }

        @Override
        public ProgramCalendarsList[] newArray(int size) {
            return new ProgramCalendarsList[size];
        }
    };
}
