/*
 * Marks a note notification as the update-note variant. It adds no fields to
 * NotificationContentNote, so its Parcel layout equals the superclass's and writeToParcel only
 * delegates.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

public class NotificationContentUpdateNote extends NotificationContentNote {

    public static final String TYPE = "update_note";

    public NotificationContentUpdateNote() {
    }

    public NotificationContentUpdateNote(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Declared in this class so that unparceling yields NotificationContentUpdateNote rather than
     * the superclass type.
     */
    public static final Creator<NotificationContentUpdateNote> CREATOR = new Creator<NotificationContentUpdateNote>() {
        @Override
        public NotificationContentUpdateNote createFromParcel(Parcel source) {
            return new NotificationContentUpdateNote(source);
        }

        @Override
        public NotificationContentUpdateNote[] newArray(int size) {
            return new NotificationContentUpdateNote[size];
        }
    };

}
