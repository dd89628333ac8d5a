/*
 * Marks that a coach joined a club; it has no fields beyond the shared notification ones, which
 * the base class parcels.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A coach joined a club of the user.
 */
public class NotificationContentCoachClub extends NotificationContent {

    public static final String TYPE = "coach_club";

    public NotificationContentCoachClub() {
    }

    public NotificationContentCoachClub(Parcel source) {
        // Nothing follows the base fields in the parcel, matching the inherited writeToParcel.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so unparceling yields this class, not the parent.
     */
    public static final Creator<NotificationContentCoachClub> CREATOR = new Creator<NotificationContentCoachClub>() {
        @Override
        public NotificationContentCoachClub createFromParcel(Parcel source) {
            return new NotificationContentCoachClub(source);
        }

        @Override
        public NotificationContentCoachClub[] newArray(int size) {
            return new NotificationContentCoachClub[size];
        }
    };
}
