/*
 * Holds the two calendar links Gson reads from the keys "google" and "outlook", and carries them
 * in a Parcel or through Java serialization.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Links adding a booking to the user's Google or Outlook calendar.
 */
public class ExternalCalendar implements Parcelable, Serializable {

    @SerializedName("google")
    public String google;

    @SerializedName("outlook")
    public String outlook;

    public ExternalCalendar() {
    }

    /**
     * Copies both links from other, which must not be null.
     */
    public ExternalCalendar(ExternalCalendar other) {
        google = other.google;
        outlook = other.outlook;
    }

    /**
     * Reads google then outlook, the order writeToParcel writes them.
     */
    public ExternalCalendar(Parcel in) {
        google = in.readString();
        outlook = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(google);
        dest.writeString(outlook);
    }

    public static final Parcelable.Creator<ExternalCalendar> CREATOR = new Parcelable.Creator<ExternalCalendar>() {
        public ExternalCalendar createFromParcel(Parcel in) {
            return new ExternalCalendar(in);
        }

        public ExternalCalendar[] newArray(int size) {
            return new ExternalCalendar[size];
        }
    };
}
