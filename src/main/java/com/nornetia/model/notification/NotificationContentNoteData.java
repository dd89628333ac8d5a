/*
 * Carries the string id of a note, taken by Gson from the JSON "id" key. It is parcelled as the
 * NotificationContent fields followed by id, and the Parcel constructor reads them back in that
 * order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationContentNoteData extends NotificationContent {

    /**
     * A string here, unlike the long ids in the plan and program data classes. A missing key
     * leaves it null.
     */
    @SerializedName("id")
    public String id;

    public NotificationContentNoteData() {
    }

    public NotificationContentNoteData(Parcel source) {
        super(source);
        id = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNoteData> CREATOR = new Creator<NotificationContentNoteData>() {
        @Override
        public NotificationContentNoteData createFromParcel(Parcel source) {
            return new NotificationContentNoteData(source);
        }

        @Override
        public NotificationContentNoteData[] newArray(int size) {
            return new NotificationContentNoteData[size];
        }
    };

}
