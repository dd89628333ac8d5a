/*
 * Wraps a club message notification: the shared notification fields from NotificationContent plus
 * the club message payload in data, which Gson fills from the "data" key.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * A message a club pushed to its members.
 */
public class NotificationContentClubMessagePush extends NotificationContent {

    public static final String TYPE = "club_message_notification";

    @SerializedName("data")
    public NotificationContentClubMessageData data;

    public NotificationContentClubMessagePush() {
    }

    public NotificationContentClubMessagePush(Parcel source) {
        // The base fields come first in the parcel, so super(source) must run before data is read,
        // mirroring writeToParcel.
        super(source);
        data = source.readParcelable(NotificationContentClubMessageData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a nested Parcelable; readParcelable in the constructor uses the data class's
        // loader to find its CREATOR and rebuild it.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentClubMessagePush> CREATOR = new Creator<NotificationContentClubMessagePush>() {
        @Override
        public NotificationContentClubMessagePush createFromParcel(Parcel source) {
            return new NotificationContentClubMessagePush(source);
        }

        @Override
        public NotificationContentClubMessagePush[] newArray(int size) {
            return new NotificationContentClubMessagePush[size];
        }
    };
}
