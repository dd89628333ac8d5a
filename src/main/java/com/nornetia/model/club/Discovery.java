/*
 * Pairs a date string with a schedule string, both private and mapped from the JSON keys date and
 * schedule. The pair can travel in a Parcel or through Java serialization. Values are set only
 * through the constructors or by Gson, since the class has no setters.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discovery implements Parcelable, Serializable {

    @SerializedName("date")
    private String date;

    @SerializedName("schedule")
    private String schedule;


    public Discovery() {
        // Nothing to do.
    }

    public Discovery(final String date, final String schedule) {
        this.date = date;
        this.schedule = schedule;
    }

    public Discovery(final Discovery src) {
        this.date = src.date;
        this.schedule = src.schedule;
    }

    /**
     * Reads date before schedule, the same order as writeToParcel. Both fields are strings, so
     * swapping the order would not fail; it would silently exchange the two values.
     */
    public Discovery(Parcel in) {
        date = in.readString();
        schedule = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeString(this.schedule);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Discovery> CREATOR = new Creator<Discovery>() {
        @Override
        public Discovery createFromParcel(Parcel in) {
            return new Discovery(in);
        }

        @Override
        public Discovery[] newArray(int size) {
            return new Discovery[size];
        }
    };
}
