/*
 * Holds a booking location's type and text, mapped from JSON keys by Gson and passed between
 * Android components as a Parcel. In a parcel, the type is written as a presence byte and then its
 * ordinal, and the location string follows. The Parcel constructor must read these in the same
 * order that writeToParcel writes them.
 */
package com.nornetia.model.booking;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingLocation implements Parcelable, Serializable {

    @SerializedName("type")
    public BookingLocationType type;

    @SerializedName("location")
    public String location;

    public BookingLocation() {

    }

    /**
     * Copies both fields; since enums and Strings are immutable, the copy shares nothing mutable
     * with the source.
     */
    public BookingLocation(BookingLocation location) {
        this.type = location.type;
        this.location = location.location;
    }

    public BookingLocation(Parcel in) {
        // A 0 byte means the type was null, so it stays null here; for example, byte 1 followed by
        // int 1 gives PHYSICAL.
        if (in.readByte() == 1) {
            this.type = BookingLocationType.fromInteger(in.readInt());
        }
        this.location = in.readString();
    }

    public static final Creator<BookingLocation> CREATOR = new Creator<BookingLocation>() {
        @Override
        public BookingLocation createFromParcel(Parcel in) {
            return new BookingLocation(in);
        }

        @Override
        public BookingLocation[] newArray(int size) {
            return new BookingLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.type != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.type.ordinal());
        }
        else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(this.location);
    }
}
