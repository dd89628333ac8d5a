/*
 * Holds a program-finished notification whose JSON "data" object is a ProgramPreview. Parcelling
 * writes the NotificationContent fields and then the program. The Parcel constructor reads them
 * back in that order, and CREATOR rebuilds instances for Android.
 */
package com.nornetia.model.notification;

import android.os.Parcel;

import com.nornetia.model.program.ProgramPreview;
import com.google.gson.annotations.SerializedName;

public class NotificationContentProgramFinished extends NotificationContent {

    public static final String TYPE = "program_finished";

    @SerializedName("data")
    public ProgramPreview program;

    public NotificationContentProgramFinished() {
    }

    public NotificationContentProgramFinished(Parcel source) {
        super(source);
        // ProgramPreview's class loader lets the Parcel create the nested object. Moving this
        // ahead of super(source) would read the superclass bytes as the program.
        program = source.readParcelable(ProgramPreview.class.getClassLoader());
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

    public static final Creator<NotificationContentProgramFinished> CREATOR = new Creator<NotificationContentProgramFinished>() {
        @Override
        public NotificationContentProgramFinished createFromParcel(Parcel source) {
            return new NotificationContentProgramFinished(source);
        }

        @Override
        public NotificationContentProgramFinished[] newArray(int size) {
            return new NotificationContentProgramFinished[size];
        }
    };

}
