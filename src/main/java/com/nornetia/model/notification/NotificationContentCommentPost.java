/*
 * Marks a comment on the logged user's post; it adds nothing to NotificationContentComment, so its
 * parcel form is the same base fields and post data.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user commented a post of the logged user.
 */
public class NotificationContentCommentPost extends NotificationContentComment {

    public static final String TYPE = "comment_post";

    public NotificationContentCommentPost() {
    }

    public NotificationContentCommentPost(Parcel source) {
        // All reading is inherited from NotificationContentPost through
        // NotificationContentComment.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Gives this class its own CREATOR so unparceling returns a NotificationContentCommentPost.
     */
    public static final Creator<NotificationContentCommentPost> CREATOR = new Creator<NotificationContentCommentPost>() {
        @Override
        public NotificationContentCommentPost createFromParcel(Parcel source) {
            return new NotificationContentCommentPost(source);
        }

        @Override
        public NotificationContentCommentPost[] newArray(int size) {
            return new NotificationContentCommentPost[size];
        }
    };
}
