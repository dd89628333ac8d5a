/*
 * Diary day entry for a booking holding a title, content text, a btn string and a booking url,
 * parsed by Gson from JSON and parceled as four strings.
 */
package com.nornetia.model.diary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DiaryTrainingContentBooking implements DiaryDayContent {

    /**
     * Constant that hides the interface's TYPE of the same name.
     */
    public static final String TYPE = "booking";

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("btn")
    public String btn;

    @SerializedName("booking_url")
    public String bookingUrl;

    @Override
    public String getTitle() {
        return title;
    }

    public DiaryTrainingContentBooking() {

    }

    /**
     * Reads the four strings in the order writeToParcel writes them; all are strings, so a
     * reordering would go unnoticed and swap values, and nulls are kept as null.
     */
    public DiaryTrainingContentBooking(Parcel in) {
        title = in.readString();
        content = in.readString();
        btn = in.readString();
        bookingUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(btn);
        dest.writeString(bookingUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DiaryTrainingContentBooking> CREATOR = new Parcelable.Creator<DiaryTrainingContentBooking>() {
        public DiaryTrainingContentBooking createFromParcel(Parcel in) {
            return new DiaryTrainingContentBooking(in);
        }

        public DiaryTrainingContentBooking[] newArray(int size) {
            return new DiaryTrainingContentBooking[size];
        }
    };
}
