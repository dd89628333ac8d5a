/*
 * Holds a new-program notification whose JSON "data" object becomes program, a
 * NotificationContentNewProgramData. It is parcelled as the NotificationContent fields followed by
 * program. The Parcel constructor reads them back in the same order, and CREATOR rebuilds
 * instances for Android.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class NotificationContentNewProgram extends NotificationContent {

    public static final String TYPE = "new_program";

    @SerializedName("data")
    public NotificationContentNewProgramData program;

    public NotificationContentNewProgram() {
    }

    public NotificationContentNewProgram(Parcel source) {
        super(source);
        // A program written as null comes back as null, since writeParcelable stores a null marker
        // in that case.
        program = source.readParcelable(NotificationContentNewProgramData.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(program, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotificationContentNewProgram> CREATOR = new Creator<NotificationContentNewProgram>() {
        @Override
        public NotificationContentNewProgram createFromParcel(Parcel source) {
            return new NotificationContentNewProgram(source);
        }

        @Override
        public NotificationContentNewProgram[] newArray(int size) {
            return new NotificationContentNewProgram[size];
        }
    };

}
