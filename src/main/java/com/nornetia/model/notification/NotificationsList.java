/*
 * A DataList of Notification items plus a reference date-time that Gson reads from the JSON
 * "datetime" key. Parcelling writes the DataList portion first and appends the date-time as epoch
 * milliseconds, and the constructor reads in the same order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.nornetia.model.DataList;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

public class NotificationsList extends DataList<Notification> {

    @SerializedName("datetime")
    public DateTime dateTimeReference;

    public NotificationsList() {
    }

    public NotificationsList(Parcel source) {
        super(source);
        // Rebuilt from milliseconds in the default time zone, so the instant is kept but the
        // original zone is not.
        dateTimeReference = new DateTime(source.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(dateTimeReference.getMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationsList> CREATOR = new Creator<NotificationsList>() {
        @Override
        public NotificationsList createFromParcel(Parcel source) {
            return new NotificationsList(source);
        }

        @Override
        public NotificationsList[] newArray(int size) {
            return new NotificationsList[size];
        }
    };

}
