/*
 * Models a notification content telling that a club now has a manager, with no fields beyond the
 * base type and author. It inherits writeToParcel, and its Parcel constructor only delegates to
 * the parent. Its own CREATOR ensures that unparcelling returns this subclass rather than the base
 * class.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A club of the user now has a manager.
 */
public class NotificationContentClubHasManager extends NotificationContent {

    public static final String TYPE = "club_has_manager";

    public NotificationContentClubHasManager() {
    }

    public NotificationContentClubHasManager(Parcel source) {
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentClubHasManager> CREATOR = new Creator<NotificationContentClubHasManager>() {
        @Override
        public NotificationContentClubHasManager createFromParcel(Parcel source) {
            return new NotificationContentClubHasManager(source);
        }

        @Override
        public NotificationContentClubHasManager[] newArray(int size) {
            return new NotificationContentClubHasManager[size];
        }
    };
}
