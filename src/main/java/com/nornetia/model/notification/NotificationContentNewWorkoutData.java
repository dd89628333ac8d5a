/*
 * Holds the workout a notification points to (a numeric id, a name and images), filled by Gson
 * from the keys on each field, on top of the inherited notification fields. Parceling writes the
 * base fields, then id as a long, name and images, and the Parcel constructor reads them back in
 * that order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.Image;
import java.util.ArrayList;

/**
 * The workout a new workout notification points to.
 */
public class NotificationContentNewWorkoutData extends NotificationContent {

    /**
     * A long, so a missing "id" key leaves it 0 rather than null.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("images")
    public ArrayList<Image> images;

    public NotificationContentNewWorkoutData() {
    }

    public NotificationContentNewWorkoutData(Parcel source) {
        super(source);
        id = source.readLong();
        name = source.readString();
        // Created before readList fills it, so images is never null after unparceling.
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

    public static final Creator<NotificationContentNewWorkoutData> CREATOR = new Creator<NotificationContentNewWorkoutData>() {
        @Override
        public NotificationContentNewWorkoutData createFromParcel(Parcel source) {
            return new NotificationContentNewWorkoutData(source);
        }

        @Override
        public NotificationContentNewWorkoutData[] newArray(int size) {
            return new NotificationContentNewWorkoutData[size];
        }
    };
}
