/*
 * Pairs a user-data kind string and a title with one ItemUserDataLog entry, which Gson reads from
 * the JSON keys object, title and data. In a Parcel it writes object, then the log through
 * writeParcelable, then title, and the constructor reads them in that order. The static contains
 * helper checks whether a kind string is one of the range kinds.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Object wrapping logged user data.
 */
public class ItemUserData implements Parcelable, Serializable, GenericItem {

    public static final String RANGE_WEIGHT = "range_weight";
    public static final String RANGE_DURATION = "range_duration";
    public static final String RANGE_DISTANCE = "range_distance";
    public static final String RANGE_TRAINING_COUNT = "range_training_count";
    public static final String ACTIVITY = "activity";

    @SerializedName("object")
    public String object;

    @SerializedName("data")
    public ItemUserDataLog data;

    @SerializedName("title")
    public String title;

    /**
     * Returns true only when StringUtils.equals matches type against one of the four RANGE_
     * constants. ACTIVITY is not among those tested.
     */
    public static boolean contains(String type) {
        return StringUtils.equals(type, RANGE_WEIGHT)
                || StringUtils.equals(type, RANGE_DURATION)
                || StringUtils.equals(type, RANGE_DISTANCE)
                || StringUtils.equals(type, RANGE_TRAINING_COUNT);
    }

    public ItemUserData() {
    }

    public ItemUserData(Parcel in) {
        this.object = in.readString();
        // The log is parcelled with writeParcelable and restored with ItemUserDataLog's class
        // loader so that its CREATOR can be found. This read sits between the two strings,
        // matching the write order.
        this.data = in.readParcelable(ItemUserDataLog.class.getClassLoader());
        this.title = in.readString();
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
    }

    public static final Creator<ItemUserData> CREATOR = new Creator<ItemUserData>() {
        @Override
        public ItemUserData createFromParcel(Parcel source) {
            return new ItemUserData(source);
        }

        @Override
        public ItemUserData[] newArray(int size) {
            return new ItemUserData[size];
        }
    };
}
