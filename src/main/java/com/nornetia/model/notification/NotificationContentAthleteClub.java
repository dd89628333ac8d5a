/*
 * Models a club-joining notification content with no fields beyond the base type and author. It
 * inherits writeToParcel, and its Parcel constructor only delegates to the parent. It has its own
 * CREATOR so that unparcelling returns this subclass rather than the base class.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A user joined the club the logged user manages or coaches.
 */
public class NotificationContentAthleteClub extends NotificationContent {

    public static final String TYPE = "athlete_club";

    public NotificationContentAthleteClub() {
    }

    public NotificationContentAthleteClub(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentAthleteClub> CREATOR = new Creator<NotificationContentAthleteClub>() {
        @Override
        public NotificationContentAthleteClub createFromParcel(Parcel source) {
            return new NotificationContentAthleteClub(source);
        }

        @Override
        public NotificationContentAthleteClub[] newArray(int size) {
            return new NotificationContentAthleteClub[size];
        }
    };
}
