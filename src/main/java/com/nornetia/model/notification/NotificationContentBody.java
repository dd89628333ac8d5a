/*
 * Models a body-measurement reminder content with nothing beyond the base type and author. It
 * reuses the parent's parcel writing, and its Parcel constructor only delegates to the parent. Its
 * own CREATOR makes unparcelling return this subclass.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A reminder to fill in the body measurements.
 */
public class NotificationContentBody extends NotificationContent {

    public static final String TYPE = "body";

    public NotificationContentBody() {
    }

    public NotificationContentBody(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentBody> CREATOR = new Creator<NotificationContentBody>() {
        @Override
        public NotificationContentBody createFromParcel(Parcel source) {
            return new NotificationContentBody(source);
        }

        @Override
        public NotificationContentBody[] newArray(int size) {
            return new NotificationContentBody[size];
        }
    };
}
