/*
 * Marks a progress gallery reminder; it holds no fields of its own, so only the shared
 * notification fields are parceled.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A reminder to add pictures to the progress gallery.
 */
public class NotificationContentGallery extends NotificationContent {

    public static final String TYPE = "gallery_temp";

    public NotificationContentGallery() {
    }

    public NotificationContentGallery(Parcel source) {
        // Reads just the base fields, in step with the inherited writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR, so unparceling rebuilds this class rather than the parent.
     */
    public static final Creator<NotificationContentGallery> CREATOR = new Creator<NotificationContentGallery>() {
        @Override
        public NotificationContentGallery createFromParcel(Parcel source) {
            return new NotificationContentGallery(source);
        }

        @Override
        public NotificationContentGallery[] newArray(int size) {
            return new NotificationContentGallery[size];
        }
    };
}
