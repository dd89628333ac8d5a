/*
 * Marks a club schedules notification; it adds no fields, so the shared notification fields are
 * its whole content.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A club of the user published its schedules.
 */
public class NotificationContentClubSchedules extends NotificationContent {

    public static final String TYPE = "club_schedules";

    public NotificationContentClubSchedules() {
    }

    public NotificationContentClubSchedules(Parcel source) {
        // Reads only the base fields; writing uses the inherited writeToParcel, so the two stay in
        // step.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Its own CREATOR makes unparceling rebuild this class rather than the parent type.
     */
    public static final Creator<NotificationContentClubSchedules> CREATOR = new Creator<NotificationContentClubSchedules>() {
        @Override
        public NotificationContentClubSchedules createFromParcel(Parcel source) {
            return new NotificationContentClubSchedules(source);
        }

        @Override
        public NotificationContentClubSchedules[] newArray(int size) {
            return new NotificationContentClubSchedules[size];
        }
    };
}
