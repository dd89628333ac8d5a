/*
 * Holds the payload of a club message notification, filled by Gson from the JSON keys on each
 * field and passed between Android components as a Parcelable. The Parcel constructor reads
 * message, images, url and urlTitle in exactly the order writeToParcel writes them, so a new field
 * must be added at the same position in both.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The message a club pushed: its text, pictures and the link it offers with its label.
 */
public class NotificationContentClubMessageData implements Parcelable {

    @SerializedName("message")
    public String message;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("url")
    public String url;

    @SerializedName("url_title")
    public String urlTitle;

    public NotificationContentClubMessageData() {
    }

    public NotificationContentClubMessageData(Parcel source) {
        message = source.readString();
        // The list is created before readList fills it, so after unparceling images is never null.
        images = new ArrayList<>();
        source.readList(images, Image.class.getClassLoader());
        url = source.readString();
        urlTitle = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeList(images);
        dest.writeString(url);
        dest.writeString(urlTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentClubMessageData> CREATOR = new Creator<NotificationContentClubMessageData>() {
        @Override
        public NotificationContentClubMessageData createFromParcel(Parcel source) {
            return new NotificationContentClubMessageData(source);
        }

        @Override
        public NotificationContentClubMessageData[] newArray(int size) {
            return new NotificationContentClubMessageData[size];
        }
    };
}
