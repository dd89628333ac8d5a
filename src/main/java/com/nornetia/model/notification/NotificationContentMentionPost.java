/*
 * Marks a mention of the logged user in a post; it adds no fields, so its data and parcel form are
 * those of NotificationContentPost.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * The logged user was mentioned in a post.
 */
public class NotificationContentMentionPost extends NotificationContentPost {

    public static final String TYPE = "mention_post";

    public NotificationContentMentionPost() {
    }

    public NotificationContentMentionPost(Parcel source) {
        // Reads the base fields and data through the parent, as the inherited writeToParcel writes
        // them.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling returns this class.
     */
    public static final Creator<NotificationContentMentionPost> CREATOR = new Creator<NotificationContentMentionPost>() {
        @Override
        public NotificationContentMentionPost createFromParcel(Parcel source) {
            return new NotificationContentMentionPost(source);
        }

        @Override
        public NotificationContentMentionPost[] newArray(int size) {
            return new NotificationContentMentionPost[size];
        }
    };
}
