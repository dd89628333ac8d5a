/*
 * Marks a new post by a followed user; data and its parceling come from NotificationContentPost.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user the logged user follows posted.
 */
public class NotificationContentNewPost extends NotificationContentPost {

    public static final String TYPE = "new_post";

    public NotificationContentNewPost() {
    }

    public NotificationContentNewPost(Parcel source) {
        // The parent reads the base fields, then data, matching the inherited writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling returns this class rather than the parent.
     */
    public static final Creator<NotificationContentNewPost> CREATOR = new Creator<NotificationContentNewPost>() {
        @Override
        public NotificationContentNewPost createFromParcel(Parcel source) {
            return new NotificationContentNewPost(source);
        }

        @Override
        public NotificationContentNewPost[] newArray(int size) {
            return new NotificationContentNewPost[size];
        }
    };
}
