/*
 * Marks a mention of the logged user in a comment; it keeps the comment layout of
 * NotificationContentComment, so data and parceling are all inherited.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * The logged user was mentioned in a comment.
 */
public class NotificationContentMentionComment extends NotificationContentComment {

    public static final String TYPE = "mention_comment";

    public NotificationContentMentionComment() {
    }

    public NotificationContentMentionComment(Parcel source) {
        // The parent chain reads the base fields, then data, in the order the inherited
        // writeToParcel uses.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so unparceling returns this class.
     */
    public static final Creator<NotificationContentMentionComment> CREATOR = new Creator<NotificationContentMentionComment>() {
        @Override
        public NotificationContentMentionComment createFromParcel(Parcel source) {
            return new NotificationContentMentionComment(source);
        }

        @Override
        public NotificationContentMentionComment[] newArray(int size) {
            return new NotificationContentMentionComment[size];
        }
    };
}
