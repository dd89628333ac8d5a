/*
 * Marks a note notification as the new-note variant. It adds no fields to NotificationContentNote,
 * so its Parcel layout is exactly the superclass's and its overrides only delegate.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

public class NotificationContentNewNote extends NotificationContentNote {

    /**
     * Separates this variant from NotificationContentUpdateNote, which has the same fields and
     * Parcel layout.
     */
    public static final String TYPE = "new_note";

    public NotificationContentNewNote() {
    }

    public NotificationContentNewNote(Parcel source) {
        super(source);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<NotificationContentNewNote> CREATOR = new Creator<NotificationContentNewNote>() {
        @Override
        public NotificationContentNewNote createFromParcel(Parcel source) {
            return new NotificationContentNewNote(source);
        }

        @Override
        public NotificationContentNewNote[] newArray(int size) {
            return new NotificationContentNewNote[size];
        }
    };

}
