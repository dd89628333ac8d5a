/*
 * Holds the texts and link for a booking entry. Gson reads it from JSON, and it is passed between
 * components as a Parcelable of four strings.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemDiaryBooking implements Parcelable, Serializable, GenericItem {

    public static final String TYPE = "bookings";

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("btn")
    public String btn;

    @SerializedName("booking_url")
    public String bookingUrl;

    public ItemDiaryBooking() {
    }

    /**
     * Reads title, content, btn and bookingUrl in the order writeToParcel writes them, so both
     * must change together.
     */
    public ItemDiaryBooking(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.btn = in.readString();
        this.bookingUrl = in.readString();
    }

    public static final Creator<ItemDiaryBooking> CREATOR = new Creator<ItemDiaryBooking>() {
        @Override
        public ItemDiaryBooking createFromParcel(Parcel in) {
            return new ItemDiaryBooking(in);
        }

        @Override
        public ItemDiaryBooking[] newArray(int size) {
            return new ItemDiaryBooking[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here, not the order of the field declarations, sets the parcel layout that
     * the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.btn);
        dest.writeString(this.bookingUrl);
    }
}
