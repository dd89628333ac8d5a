/*
 * Describes a live-workout update mapped by Gson from JSON: the workout id, a deleted flag, images
 * and the live date-time. It implements Parcelable directly, writing workoutId, a byte for
 * isDeleted, the image list and the time as epoch milliseconds. The constructor reads them back in
 * that order.
 */
package com.nornetia.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class NotificationContentUpdateLiveData implements Parcelable {

    @SerializedName("workout_id")
    public long workoutId;

    @SerializedName("is_deleted")
    public boolean isDeleted;

    @SerializedName("images")
    public ArrayList<Image> images;

    @SerializedName("workout_live_datetime")
    public DateTime workoutLiveDatetime;

    public NotificationContentUpdateLiveData() {
    }

    public NotificationContentUpdateLiveData(Parcel source) {
        workoutId = source.readLong();
        // The flag travels as one byte, 1 for true and 0 for false. This read treats any other
        // value as false.
        isDeleted = source.readByte() == 1;
        images = new ArrayList<>();
        source.readList(images, Image.class.getClassLoader());
        // Only the instant survives, because new DateTime(long) uses the default time zone. For
        // example, 12:00 UTC reads back as 14:00 on a device set to UTC+2.
        workoutLiveDatetime = new DateTime(source.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(workoutId);
        dest.writeByte((byte) (isDeleted ? 1 : 0));
        dest.writeList(images);
        dest.writeLong(workoutLiveDatetime.getMillis());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentUpdateLiveData> CREATOR = new Creator<NotificationContentUpdateLiveData>() {
        @Override
        public NotificationContentUpdateLiveData createFromParcel(Parcel source) {
            return new NotificationContentUpdateLiveData(source);
        }

        @Override
        public NotificationContentUpdateLiveData[] newArray(int size) {
            return new NotificationContentUpdateLiveData[size];
        }
    };

}
