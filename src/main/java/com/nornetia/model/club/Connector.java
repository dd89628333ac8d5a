/*
 * Holds a connector's type string and whether it accepts several booking slots at once. Gson fills
 * it from JSON, and it can pass between Android components as a Parcel or through Java
 * serialization. The Parcel constructor reads the type and then the flag byte, which is the order
 * writeToParcel writes them.
 */
package com.nornetia.model.club;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Connector  implements Parcelable, Serializable {

    /**
     * The connector type.
     */
    @SerializedName("type")
    public String type;

    /*
    True if connector allows to book multiple time slots.
     */
    @SerializedName("booking_multiselect")
    public boolean bookingMultiselect;

    public Connector() {

    }

    /**
     * Field-by-field copy in which the copy shares the same immutable type string with src. src
     * must not be null.
     */
    public Connector(final Connector src) {
        type = src.type;
        bookingMultiselect = src.bookingMultiselect;
    }

    public Connector(Parcel in) {
        type = in.readString();
        // A byte of 1 means true, and any other value reads as false.
        bookingMultiselect = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeByte((byte)(bookingMultiselect ? 1: 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Connector> CREATOR = new Creator<Connector>() {
        @Override
        public Connector createFromParcel(Parcel in) {
            return new Connector(in);
        }

        @Override
        public Connector[] newArray(int size) {
            return new Connector[size];
        }
    };
}
