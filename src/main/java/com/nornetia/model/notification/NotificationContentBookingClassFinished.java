/*
 * Models a class-finished notification content whose training Gson reads from the "data" key as a
 * NotificationContentNewWorkoutData. After the base type and author, the parcel holds the training
 * as a nested Parcelable. The Parcel constructor reads it back at the same position, using that
 * class's loader.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * A class the user booked is over; training is the training the class logged for the user.
 */
public class NotificationContentBookingClassFinished extends NotificationContent {

    public static final String TYPE = "booking_class_finished_temp";

    /**
     * Named training in code but parsed from the generic data payload key.
     */
    @SerializedName("data")
    public NotificationContentNewWorkoutData training;

    public NotificationContentBookingClassFinished() {
    }

    public NotificationContentBookingClassFinished(Parcel source) {
        super(source);
        training = source.readParcelable(NotificationContentNewWorkoutData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(training, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentBookingClassFinished> CREATOR = new Creator<NotificationContentBookingClassFinished>() {
        @Override
        public NotificationContentBookingClassFinished createFromParcel(Parcel source) {
            return new NotificationContentBookingClassFinished(source);
        }

        @Override
        public NotificationContentBookingClassFinished[] newArray(int size) {
            return new NotificationContentBookingClassFinished[size];
        }
    };
}
