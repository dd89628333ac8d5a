/*
 * Models a badge notification content whose badge Gson reads from the "data" key. The badge is
 * appended after the base fields as a nested Parcelable. It is read back with Badge's class loader
 * at the same position, keeping the base and subclass fields in write order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.Badge;

/**
 * The user won a badge.
 */
public class NotificationContentBadge extends NotificationContent {

    public static final String TYPE = "badge";

    /**
     * The JSON key is data, as other contents here also use for their payload.
     */
    @SerializedName("data")
    public Badge badge;

    public NotificationContentBadge() {
    }

    public NotificationContentBadge(Parcel source) {
        super(source);
        badge = source.readParcelable(Badge.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(badge, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentBadge> CREATOR = new Creator<NotificationContentBadge>() {
        @Override
        public NotificationContentBadge createFromParcel(Parcel source) {
            return new NotificationContentBadge(source);
        }

        @Override
        public NotificationContentBadge[] newArray(int size) {
            return new NotificationContentBadge[size];
        }
    };
}
