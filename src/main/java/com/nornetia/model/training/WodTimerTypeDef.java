/*
 * One server definition of a timer type, filled by Gson from JSON or rebuilt from a Parcel. In the
 * parcel the enum travels as its integer code after a presence byte, so a null id survives the
 * round trip.
 */
package com.nornetia.model.training;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Definition of a WOD timer type as sent by the server: its name and description.
 */
public class WodTimerTypeDef implements Parcelable, Serializable {

    @SerializedName("id")
    public WodTimerType id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;

    public WodTimerTypeDef() {
    }

    /**
     * Shallow copy: id, name and description are shared references.
     */
    public WodTimerTypeDef(WodTimerTypeDef other) {
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
    }

    /**
     * Reads in the order writeToParcel writes: presence byte, the code only when present, then
     * name and description. A code that fromInteger does not know also leaves id null.
     */
    public WodTimerTypeDef(Parcel parcel) {
        if (parcel.readByte() == 1) {
            this.id = WodTimerType.fromInteger(parcel.readInt());
        }
        this.name = parcel.readString();
        this.description = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Byte 1 then the code when id is set, byte 0 alone otherwise; the reading constructor
        // depends on this layout.
        if (id != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(id.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
        dest.writeString(name);
        dest.writeString(description);
    }

    public static final Parcelable.Creator<WodTimerTypeDef> CREATOR = new Parcelable.Creator<WodTimerTypeDef>() {
        public WodTimerTypeDef createFromParcel(Parcel source) {
            return new WodTimerTypeDef(source);
        }

        public WodTimerTypeDef[] newArray(int size) {
            return new WodTimerTypeDef[size];
        }
    };
}
