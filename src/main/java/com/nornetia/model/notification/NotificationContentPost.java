/*
 * Base for the post-related notifications: it adds data, the news feed reference Gson reads from
 * the "data" key, and parcels it after the shared notification fields. The like, mention, new post
 * and comment kinds add nothing, so this class's reading and writing is theirs too.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * A news feed post concerning the user; data points to the post.
 */
public class NotificationContentPost extends NotificationContent {

    public static final String TYPE = "type";

    @SerializedName("data")
    public NotificationContentNewsFeedData data;

    public NotificationContentPost() {
    }

    public NotificationContentPost(Parcel source) {
        super(source);
        // Read right after the base fields to mirror writeToParcel; every subclass relies on this
        // order.
        data = source.readParcelable(NotificationContentNewsFeedData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentPost> CREATOR = new Creator<NotificationContentPost>() {
        @Override
        public NotificationContentPost createFromParcel(Parcel source) {
            return new NotificationContentPost(source);
        }

        @Override
        public NotificationContentPost[] newArray(int size) {
            return new NotificationContentPost[size];
        }
    };
}
