/*
 * Holds a new-workout notification whose JSON "data" object becomes workout, a
 * NotificationContentNewWorkoutData. Parcelling writes the NotificationContent fields and then
 * workout. The Parcel constructor must read in that same order, and CREATOR lets Android rebuild
 * instances.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationContentNewWorkout extends NotificationContent {

    public static final String TYPE = "new_workout";

    @SerializedName("data")
    public NotificationContentNewWorkoutData workout;

    public NotificationContentNewWorkout() {
    }

    public NotificationContentNewWorkout(Parcel source) {
        super(source);
        // The nested type's class loader lets the Parcel instantiate it. A workout written as null
        // is read back as null.
        workout = source.readParcelable(NotificationContentNewWorkoutData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(workout, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewWorkout> CREATOR = new Creator<NotificationContentNewWorkout>() {
        @Override
        public NotificationContentNewWorkout createFromParcel(Parcel source) {
            return new NotificationContentNewWorkout(source);
        }

        @Override
        public NotificationContentNewWorkout[] newArray(int size) {
            return new NotificationContentNewWorkout[size];
        }
    };

}
