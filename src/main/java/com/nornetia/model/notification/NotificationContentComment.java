/*
 * Reuses the post notification layout as it is: data and its parcel handling come from
 * NotificationContentPost, and the comment-specific notification classes extend this one.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A comment concerning the user; data also holds the comment's id.
 */
public class NotificationContentComment extends NotificationContentPost {

    public static final String TYPE = "comment";

    public NotificationContentComment() {
    }

    public NotificationContentComment(Parcel source) {
        // The parent reads the base fields and data, the same values the inherited writeToParcel
        // writes.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR, so unparceling returns this class.
     */
    public static final Creator<NotificationContentComment> CREATOR = new Creator<NotificationContentComment>() {
        @Override
        public NotificationContentComment createFromParcel(Parcel source) {
            return new NotificationContentComment(source);
        }

        @Override
        public NotificationContentComment[] newArray(int size) {
            return new NotificationContentComment[size];
        }
    };
}
