/*
 * Marks a partner offer notification; it adds no fields, so the shared notification fields are all
 * it parcels.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

/**
 * A partner of a club of the user has an offer.
 */
public class NotificationContentPartner extends NotificationContent {

    public static final String TYPE = "partner";

    public NotificationContentPartner() {
    }

    public NotificationContentPartner(Parcel source) {
        // Reads only the base fields, as the inherited writeToParcel writes only those.
        super(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Own CREATOR so unparceling returns this class.
     */
    public static final Creator<NotificationContentPartner> CREATOR = new Creator<NotificationContentPartner>() {
        @Override
        public NotificationContentPartner createFromParcel(Parcel source) {
            return new NotificationContentPartner(source);
        }

        @Override
        public NotificationContentPartner[] newArray(int size) {
            return new NotificationContentPartner[size];
        }
    };
}
