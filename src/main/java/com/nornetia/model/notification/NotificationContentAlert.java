/*
 * Models an alert notification content that adds a url to the base type and author. Its parcel
 * form is the base fields followed by the url string, read back in that order. It redeclares
 * describeContents and CREATOR so that unparcelling yields this subclass.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * An alert from the app; url is the page it opens, if any.
 */
public class NotificationContentAlert extends NotificationContent {

    /**
     * The type value that corresponds to this content kind.
     */
    public static final String TYPE = "alert";

    @SerializedName("url")
    public String url;

    public NotificationContentAlert() {
    }

    public NotificationContentAlert(Parcel source) {
        super(source);
        url = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentAlert> CREATOR = new Creator<NotificationContentAlert>() {
        @Override
        public NotificationContentAlert createFromParcel(Parcel source) {
            return new NotificationContentAlert(source);
        }

        @Override
        public NotificationContentAlert[] newArray(int size) {
            return new NotificationContentAlert[size];
        }
    };
}
