/*
 * Marks a new follower notification; the shared notification fields are its whole content.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user follows the logged user.
 */
public class NotificationContentFollower extends NotificationContent {

    public static final String TYPE = "follower";

    public NotificationContentFollower() {
    }

    public NotificationContentFollower(Parcel source) {
        // Only the base fields are in the parcel; the inherited writeToParcel writes exactly
        // those.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling returns this class rather than the parent.
     */
    public static final Creator<NotificationContentFollower> CREATOR = new Creator<NotificationContentFollower>() {
        @Override
        public NotificationContentFollower createFromParcel(Parcel source) {
            return new NotificationContentFollower(source);
        }

        @Override
        public NotificationContentFollower[] newArray(int size) {
            return new NotificationContentFollower[size];
        }
    };
}
