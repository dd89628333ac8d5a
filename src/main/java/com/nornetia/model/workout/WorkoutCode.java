/*
 * Wraps a single workout code string, sent as JSON under "code" and passed between Android
 * components as a Parcelable that holds just that string.
 */
package com.nornetia.model.workout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WorkoutCode implements Parcelable {

    @SerializedName("code")
    private String code;

    public WorkoutCode(String code) {
        this.code = code;
    }

    /**
     * Leaves code null, for Gson to fill during deserialization.
     */
    public WorkoutCode() {

    }

    public static final Creator<WorkoutCode> CREATOR = new Creator<WorkoutCode>() {
        public WorkoutCode createFromParcel(Parcel in) {
            return new WorkoutCode(in);
        }

        public WorkoutCode[] newArray(int size) {
            return new WorkoutCode[size];
        }
    };

    public WorkoutCode(Parcel in) {
        code = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }

    public int describeContents() {
        return 0;
    }

}
