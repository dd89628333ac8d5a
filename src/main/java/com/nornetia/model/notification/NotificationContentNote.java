/*
 * Carries a note notification: the shared notification fields plus a note payload in data. Gson
 * reads data from the "data" key, and it is parceled as a nested Parcelable after the base fields.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;

/**
 * A note from a coach or a club; data holds the note's id.
 */
public class NotificationContentNote extends NotificationContent {

    public static final String TYPE = "note";

    @SerializedName("data")
    public NotificationContentNoteData data;

    public NotificationContentNote() {
    }

    public NotificationContentNote(Parcel source) {
        super(source);
        // Must follow super(source): the base fields come before data in what writeToParcel
        // writes.
        data = source.readParcelable(NotificationContentNoteData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A null data is written as a null marker and read back as null.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNote> CREATOR = new Creator<NotificationContentNote>() {
        @Override
        public NotificationContentNote createFromParcel(Parcel source) {
            return new NotificationContentNote(source);
        }

        @Override
        public NotificationContentNote[] newArray(int size) {
            return new NotificationContentNote[size];
        }
    };
}
