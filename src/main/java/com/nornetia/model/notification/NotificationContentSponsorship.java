/*
 * Marks an invite-friends reminder; with no fields of its own, it parcels only the shared
 * notification fields.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A reminder to invite friends.
 */
public class NotificationContentSponsorship extends NotificationContent {

    public static final String TYPE = "sponsorship";

    public NotificationContentSponsorship() {
    }

    public NotificationContentSponsorship(Parcel source) {
        // Reads just the base fields, matching the inherited writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling rebuilds this class, not the parent.
     */
    public static final Creator<NotificationContentSponsorship> CREATOR = new Creator<NotificationContentSponsorship>() {
        @Override
        public NotificationContentSponsorship createFromParcel(Parcel source) {
            return new NotificationContentSponsorship(source);
        }

        @Override
        public NotificationContentSponsorship[] newArray(int size) {
            return new NotificationContentSponsorship[size];
        }
    };
}
