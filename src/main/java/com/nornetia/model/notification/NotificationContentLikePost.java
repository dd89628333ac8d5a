/*
 * Marks a like on the logged user's post; it inherits data and its parceling from
 * NotificationContentPost and adds nothing.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user liked a post of the logged user.
 */
public class NotificationContentLikePost extends NotificationContentPost {

    public static final String TYPE = "like_post";

    public NotificationContentLikePost() {
    }

    public NotificationContentLikePost(Parcel source) {
        // NotificationContentPost reads the base fields, then data, as its writeToParcel writes
        // them.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling yields this class rather than the parent.
     */
    public static final Creator<NotificationContentLikePost> CREATOR = new Creator<NotificationContentLikePost>() {
        @Override
        public NotificationContentLikePost createFromParcel(Parcel source) {
            return new NotificationContentLikePost(source);
        }

        @Override
        public NotificationContentLikePost[] newArray(int size) {
            return new NotificationContentLikePost[size];
        }
    };
}
