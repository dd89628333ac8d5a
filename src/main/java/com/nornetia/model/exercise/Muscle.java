/*
 * Holds one muscle tag id, read from the JSON field tag_id, and carries it between Android
 * components as a Parcelable.
 */
package com.nornetia.model.exercise;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Muscle implements Parcelable {

    @SerializedName("tag_id")
    public String tagId;


    public Muscle() {}

    public Muscle(String tagId) {
        this.tagId = tagId;
    }

    /**
     * Reads the single string written by writeToParcel; any new field must be written and read in
     * the same order in both places.
     */
    public Muscle(Parcel in) {
        tagId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android calls this to rebuild single instances and arrays when unparcelling.
     */
    public static final Creator<Muscle> CREATOR = new Creator<Muscle>() {
        @Override
        public Muscle createFromParcel(Parcel in) {
            return new Muscle(in);
        }

        @Override
        public Muscle[] newArray(int size) {
            return new Muscle[size];
        }
    };
}
