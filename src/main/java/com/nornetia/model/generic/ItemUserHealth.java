/*
 * Describes a health card built from a type key in object, a data log and a title. The contains
 * helper tells whether a key names one of the four health figures. The card is parcelled field by
 * field, with the data log as a nested Parcelable.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

/**
 * Card of a health figure of the logged user (weight, steps, sleep, calories). isHealthConnect
 * marks the local card proposing to connect Health Connect.
 */
public class ItemUserHealth implements Parcelable, GenericItem {

    /**
     * These are the keys that contains accepts as health figures.
     */
    public static final String WEIGHT = "weight";
    public static final String STEPS = "steps";
    public static final String SLEEP = "sleep";
    public static final String CALORIES = "calories";

    @SerializedName("object")
    public String object;

    @SerializedName("data")
    public ItemUserDataLog data;

    @SerializedName("title")
    public String title;

    public boolean isHealthConnect;

    /**
     * True only for the four health keys.
     */
    public static boolean contains(String type) {
        // Exactly one of the four keys gives true; for example contains("steps") is true and
        // contains("water") is false.
        return StringUtils.equals(type, WEIGHT)
                || StringUtils.equals(type, STEPS)
                || StringUtils.equals(type, SLEEP)
                || StringUtils.equals(type, CALORIES);
    }

    public ItemUserHealth() {
    }

    public ItemUserHealth(Parcel in) {
        this.object = in.readString();
        // The data log is read as a nested Parcelable with its own class loader, which mirrors
        // writeParcelable.
        this.data = in.readParcelable(ItemUserDataLog.class.getClassLoader());
        this.title = in.readString();
        // The flag is stored as one byte, 1 meaning true, written last in writeToParcel.
        this.isHealthConnect = in.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.object);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.title);
        dest.writeByte((byte) (this.isHealthConnect ? 1 : 0));
    }

    public static final Parcelable.Creator<ItemUserHealth> CREATOR = new Parcelable.Creator<ItemUserHealth>() {
        @Override
        public ItemUserHealth createFromParcel(Parcel source) {
            return new ItemUserHealth(source);
        }

        @Override
        public ItemUserHealth[] newArray(int size) {
            return new ItemUserHealth[size];
        }
    };
}
