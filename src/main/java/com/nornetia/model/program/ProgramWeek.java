/*
 * Holds one program week number and its days, parsed by Gson and parcelled as the week int
 * followed by the days list.
 */
package com.nornetia.model.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProgramWeek implements Parcelable {

    @SerializedName("week")
    public int week;

    @SerializedName("days")
    public ArrayList<ProgramDay> days;

    /**
     * Scans days in order and returns the first whose day number equals the argument, or null when
     * days is null or no entry matches.
     */
    public ProgramDay getProgramDay(int day) {

        if (days != null) {
            for (ProgramDay programDay : days) {
                if (programDay.day == day) {
                    return programDay;
                }
            }
        }

        return null;

    }

    public ProgramWeek(Parcel in) {

        this.week = in.readInt();
        // days is created before reading, so it is never null after unparcelling.
        days = new ArrayList<>();
        in.readList(days, ProgramDay.class.getClassLoader());

    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(this.week);
        parcel.writeList(this.days);

    }

    public static final Parcelable.Creator<ProgramWeek> CREATOR = new Parcelable.Creator<ProgramWeek>() {
        @Override
        public ProgramWeek createFromParcel(Parcel in) {
            return new ProgramWeek(in);
        }

        @Override
        public ProgramWeek[] newArray(int size) {
            return new ProgramWeek[size];
        }
    };
}
