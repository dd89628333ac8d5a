/*
 * Holds an emoji's code and message. Gson fills it from JSON, and it can be passed between Android
 * components as a Parcelable or written as Serializable.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Emoji implements Parcelable, Serializable {
    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

    public Emoji() {
    }

    /**
     * Reads code and then message, the same order writeToParcel writes them. Changing only one
     * side would swap the two fields.
     */
    public Emoji(Parcel in) {
        code = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Emoji> CREATOR = new Parcelable.Creator<Emoji>() {
        public Emoji createFromParcel(Parcel source) {
            return new Emoji(source);
        }

        public Emoji[] newArray(int size) {
            return new Emoji[size];
        }
    };
}
