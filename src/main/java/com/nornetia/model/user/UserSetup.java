/*
 * Holds the names of the setup steps the account has completed. Gson reads and writes them as JSON
 * under "steps_done", and the object can be passed between Android components either as a
 * Parcelable or as a Serializable.
 */
package com.nornetia.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The setup fields of the account ("setup_fields"): which setup steps are done.
 */
public class UserSetup implements Parcelable, java.io.Serializable {
    @SerializedName("steps_done")
    public ArrayList<String> stepsDone;

    /**
     * Starts with an empty list, so steps can be added without a null check.
     */
    public UserSetup() {
        this.stepsDone = new ArrayList<>();
    }

    /**
     * Copies the steps into a new ArrayList, so changing the copy leaves the source unchanged. A
     * null list in the source becomes an empty list, but a null source object throws a
     * NullPointerException.
     */
    public UserSetup(UserSetup source) {
        this.stepsDone = source.stepsDone != null ? new ArrayList<>(source.stepsDone) : new ArrayList<>();
    }

    /**
     * Reads back the single list that writeToParcel wrote; if a null list was written, stepsDone
     * comes back null rather than empty.
     */
    public UserSetup(Parcel in) {
        this.stepsDone = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(stepsDone);
    }

    public static final Parcelable.Creator<UserSetup> CREATOR = new Parcelable.Creator<UserSetup>() {
        public UserSetup createFromParcel(Parcel in) {
            return new UserSetup(in);
        }

        public UserSetup[] newArray(int size) {
            return new UserSetup[size];
        }
    };
}
