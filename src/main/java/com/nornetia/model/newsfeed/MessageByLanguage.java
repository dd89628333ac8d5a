/*
 * Pairs a locale with a message text, taken from the JSON keys "locale" and "message". The two are
 * parceled in that order.
 */
package com.nornetia.model.newsfeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageByLanguage implements Parcelable, Serializable {

    @SerializedName("locale")
    public String locale;

    @SerializedName("message")
    public String message;

    public MessageByLanguage() {
    }

    /**
     * message stays null until it is set.
     */
    public MessageByLanguage(String locale) {
        this.locale = locale;
    }

    /**
     * Reads locale before message, matching writeToParcel. Either may be null, because Parcel's
     * writeString and readString carry null.
     */
    public MessageByLanguage(Parcel src) {
        locale = src.readString();
        message = src.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locale);
        dest.writeString(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MessageByLanguage> CREATOR = new Parcelable.Creator<MessageByLanguage>() {
        public MessageByLanguage createFromParcel(Parcel source) {
            return new MessageByLanguage(source);
        }

        public MessageByLanguage[] newArray(int size) {
            return new MessageByLanguage[size];
        }
    };
}
