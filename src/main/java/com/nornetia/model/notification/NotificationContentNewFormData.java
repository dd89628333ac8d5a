/*
 * Holds the form a notification points to (its id, name and images), which Gson fills from the
 * keys on each field, on top of the shared notification fields it inherits. It parcels the base
 * fields first, then id, name and images, and reads them back in the same order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import com.google.gson.annotations.SerializedName;
import com.nornetia.model.Image;
import java.util.ArrayList;

/**
 * The form a new form notification points to.
 */
public class NotificationContentNewFormData extends NotificationContent {

    /**
     * A String here, unlike the long id of the workout data.
     */
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("images")
    public ArrayList<Image> images;

    public NotificationContentNewFormData() {
    }

    public NotificationContentNewFormData(Parcel source) {
        super(source);
        id = source.readString();
        name = source.readString();
        // Created before readList fills it, so images is never null after unparceling.
        images = new ArrayList<>();
        source.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewFormData> CREATOR = new Creator<NotificationContentNewFormData>() {
        @Override
        public NotificationContentNewFormData createFromParcel(Parcel source) {
            return new NotificationContentNewFormData(source);
        }

        @Override
        public NotificationContentNewFormData[] newArray(int size) {
            return new NotificationContentNewFormData[size];
        }
    };
}
