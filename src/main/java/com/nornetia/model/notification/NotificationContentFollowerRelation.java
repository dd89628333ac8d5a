/*
 * Carries a follow-relation notification: the shared notification fields plus an Author in data,
 * which Gson reads from the "data" key. The Author is parceled as a nested Parcelable after the
 * base fields.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.Author;

/**
 * A user the logged user may know started to follow someone; data is that user.
 */
public class NotificationContentFollowerRelation extends NotificationContent {

    public static final String TYPE = "follower_relation";

    @SerializedName("data")
    public Author data;

    public NotificationContentFollowerRelation() {
    }

    public NotificationContentFollowerRelation(Parcel source) {
        super(source);
        // Author's class loader is passed so readParcelable can find Author's CREATOR; the read
        // follows super(source) to match the order writeToParcel uses.
        data = source.readParcelable(Author.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null data is written as null and comes back null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentFollowerRelation> CREATOR = new Creator<NotificationContentFollowerRelation>() {
        @Override
        public NotificationContentFollowerRelation createFromParcel(Parcel source) {
            return new NotificationContentFollowerRelation(source);
        }

        @Override
        public NotificationContentFollowerRelation[] newArray(int size) {
            return new NotificationContentFollowerRelation[size];
        }
    };
}
