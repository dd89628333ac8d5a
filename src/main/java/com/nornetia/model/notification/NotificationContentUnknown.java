/*
 * Holds notification content with no specific kind: it has no TYPE constant and no fields of its
 * own, so only the shared notification fields are kept and parceled.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * Content of a type this version does not know; it is not shown.
 */
public class NotificationContentUnknown extends NotificationContent {

    public NotificationContentUnknown() {
    }

    public NotificationContentUnknown(Parcel source) {
        // Reads only the base fields, as the inherited writeToParcel writes them.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentUnknown> CREATOR = new Creator<NotificationContentUnknown>() {
        @Override
        public NotificationContentUnknown createFromParcel(Parcel source) {
            return new NotificationContentUnknown(source);
        }

        @Override
        public NotificationContentUnknown[] newArray(int size) {
            return new NotificationContentUnknown[size];
        }
    };
}
