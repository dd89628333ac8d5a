/*
 * Marks a like on the logged user's comment; it inherits data and all parcel handling from
 * NotificationContentComment and NotificationContentPost.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user liked a comment of the logged user.
 */
public class NotificationContentLikeComment extends NotificationContentComment {

    public static final String TYPE = "like_comment";

    public NotificationContentLikeComment() {
    }

    public NotificationContentLikeComment(Parcel source) {
        // Base fields and post data are read by the parent chain, matching the inherited
        // writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so unparceling returns a NotificationContentLikeComment.
     */
    public static final Creator<NotificationContentLikeComment> CREATOR = new Creator<NotificationContentLikeComment>() {
        @Override
        public NotificationContentLikeComment createFromParcel(Parcel source) {
            return new NotificationContentLikeComment(source);
        }

        @Override
        public NotificationContentLikeComment[] newArray(int size) {
            return new NotificationContentLikeComment[size];
        }
    };
}
