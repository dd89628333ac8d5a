/*
 * Holds the per-weekday opening-hours text lines, an open-now string and a closed-now flag read
 * from JSON, and can be parceled for passing between Android components. Parcel data goes in the
 * order list, string, byte, on both the write and the read side.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OpenningHours implements Parcelable {

    @SerializedName("weekday_text")
    public ArrayList<String> weekdays;

    @SerializedName("open_now")
    public String openNow;

    @SerializedName("is_closed_now")
    public boolean isClosedNow;

    public OpenningHours(Parcel in) {
        // readStringList fills an existing list, so a fresh one is created first.
        weekdays = new ArrayList<>();
        in.readStringList(weekdays);
        openNow = in.readString();
        isClosedNow = in.readByte() == 1;
    }

    public OpenningHours() {
        // Nothing to do.
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(weekdays);
        dest.writeString(openNow);
        dest.writeByte((byte) (isClosedNow ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenningHours> CREATOR = new Creator<OpenningHours>() {
        @Override
        public OpenningHours createFromParcel(Parcel in) {
            return new OpenningHours(in);
        }

        @Override
        public OpenningHours[] newArray(int size) {
            return new OpenningHours[size];
        }
    };
}
