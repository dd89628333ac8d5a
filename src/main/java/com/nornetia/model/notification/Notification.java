/*
 * Models a user notification that Gson parses and that is passed between components as a Parcel.
 * After BaseModel's fields, the parcel holds the message, then a presence byte with timetag's
 * epoch milliseconds, then a read byte, then the polymorphic content. The Parcel constructor reads
 * them back in that order. writeParcelable records the content's class name, so the matching
 * subclass CREATOR rebuilds it.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

import org.joda.time.DateTime;

/**
 * A notification of the user: its text, when it was sent, whether it was read, and its content
 * (what it is about).
 */
public class Notification extends BaseModel {

    @SerializedName("message")
    public String message;

    @SerializedName("timetag")
    public DateTime timetag;

    @SerializedName("is_read")
    public boolean read;

    @SerializedName("content")
    public NotificationContent content;

    public Notification() {
    }

    public Notification(Parcel source) {
        super(source);
        message = source.readString();
        // A null timetag is written as byte 0 with no long, so the long is read only after a 1
        // byte. The zone is not kept, so the rebuilt value uses the default zone.
        if (source.readByte() == 1) {
            timetag = new DateTime(source.readLong());
        }
        read = source.readByte() == 1;
        content = source.readParcelable(NotificationContent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(message);
        dest.writeByte((byte) (timetag != null ? 1 : 0));
        if (timetag != null) {
            dest.writeLong(timetag.getMillis());
        }
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
