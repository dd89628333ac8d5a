/*
 * Models one day of a program week and passes it through a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, day then date then contents, because Parcel values
 * are read back by position. Each content is rebuilt through ProgramDayContent's own Parcel code.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A day of a program week: its weekday number (as DaysWeek's server values), its date for a
 * planned program, and what is planned that day.
 */
public class ProgramDay implements Parcelable {

    @SerializedName("day")
    public int day;

    @SerializedName("date")
    public String date;

    @SerializedName("contents")
    public ArrayList<ProgramDayContent> contents;

    public ProgramDay() {
    }

    public ProgramDay(Parcel in) {
        day = in.readInt();
        date = in.readString();
        // readList adds into the list it is given, so the empty list is created before reading and
        // contents is never null afterwards.
        contents = new ArrayList<>();
        in.readList(contents, ProgramDayContent.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeString(date);
        dest.writeList(contents);
    }

    public static final Parcelable.Creator<ProgramDay> CREATOR = new Parcelable.Creator<ProgramDay>() {
        @Override
        public ProgramDay createFromParcel(Parcel in) {
            return new ProgramDay(in);
        }

        @Override
        public ProgramDay[] newArray(int size) {
            return new ProgramDay[size];
        }
    };
}
