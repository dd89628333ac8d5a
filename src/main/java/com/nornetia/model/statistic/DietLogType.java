/*
 * Describes one diet type as a DietType id plus a display name, parsed from JSON and parcelled by
 * storing the id as its integer value.
 */
package com.nornetia.model.statistic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutrition.DietType;
import com.google.gson.annotations.SerializedName;

public class DietLogType implements Parcelable {

    @SerializedName("id")
    public DietType id;

    @SerializedName("name")
    public String name;

    public DietLogType() {
    }

    /**
     * Rebuilds the id with DietType.fromInteger from the int that writeToParcel gets from
     * getValue, so those two must stay inverse for a round trip to return the same id.
     */
    public DietLogType(Parcel in) {
        this.id = DietType.fromInteger(in.readInt());
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id.getValue());
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DietLogType> CREATOR = new Creator<DietLogType>() {
        @Override
        public DietLogType createFromParcel(Parcel source) {
            return new DietLogType(source);
        }

        @Override
        public DietLogType[] newArray(int size) {
            return new DietLogType[size];
        }
    };
}
