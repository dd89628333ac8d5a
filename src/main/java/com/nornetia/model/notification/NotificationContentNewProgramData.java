/*
 * Carries the id, name and images of a program, filled by Gson from "id", "name" and "images". Its
 * Parcel layout is the NotificationContent fields, then id as a long, name as a string and images
 * as a list. The read order must match the write order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class NotificationContentNewProgramData extends NotificationContent {

    /**
     * Left at 0 when the JSON has no "id" key.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("images")
    public ArrayList<Image> images;

    public NotificationContentNewProgramData() {
    }

    public NotificationContentNewProgramData(Parcel source) {
        super(source);
        id = source.readLong();
        name = source.readString();
        // readList adds into a supplied list instead of returning a new one, so an empty list is
        // created before it.
        images = new ArrayList<>();
        source.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewProgramData> CREATOR = new Creator<NotificationContentNewProgramData>() {
        @Override
        public NotificationContentNewProgramData createFromParcel(Parcel source) {
            return new NotificationContentNewProgramData(source);
        }

        @Override
        public NotificationContentNewProgramData[] newArray(int size) {
            return new NotificationContentNewProgramData[size];
        }
    };

}
