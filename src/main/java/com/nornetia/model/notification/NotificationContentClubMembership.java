/*
 * Models a notification content telling that a membership request was answered, with no fields
 * beyond the base type and author. It inherits writeToParcel, and its Parcel constructor only
 * delegates to the parent. Its own CREATOR ensures that unparcelling returns this subclass rather
 * than the base class.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * The user's membership request to a club was answered.
 */
public class NotificationContentClubMembership extends NotificationContent {

    public static final String TYPE = "club_membership";

    public NotificationContentClubMembership() {
    }

    public NotificationContentClubMembership(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentClubMembership> CREATOR = new Creator<NotificationContentClubMembership>() {
        @Override
        public NotificationContentClubMembership createFromParcel(Parcel source) {
            return new NotificationContentClubMembership(source);
        }

        @Override
        public NotificationContentClubMembership[] newArray(int size) {
            return new NotificationContentClubMembership[size];
        }
    };
}
