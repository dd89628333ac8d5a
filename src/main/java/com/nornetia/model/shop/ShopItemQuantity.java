/*
 * Holds an item's allowed quantity range (min, max) and its current value. Gson reads them from
 * JSON keys of the same names, and a Parcel carries them as three ints in the order min, max,
 * value. The Parcel constructor and writeToParcel must keep that order in step.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopItemQuantity implements Parcelable, Serializable {

    @SerializedName("min")
    public int min;

    @SerializedName("max")
    public int max;

    @SerializedName("value")
    public int value;

    public ShopItemQuantity() {
    }

    /**
     * Copies the three ints, so the new object is fully independent of other.
     */
    public ShopItemQuantity(ShopItemQuantity other) {
        min = other.min;
        max = other.max;
        value = other.value;
    }

    public static final Parcelable.Creator<ShopItemQuantity> CREATOR
            = new Parcelable.Creator<ShopItemQuantity>() {
        public ShopItemQuantity createFromParcel(Parcel in) {
            return new ShopItemQuantity(in);
        }

        public ShopItemQuantity[] newArray(int size) {
            return new ShopItemQuantity[size];
        }
    };

    public ShopItemQuantity(Parcel parcel) {
        min = parcel.readInt();
        max = parcel.readInt();
        value = parcel.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeInt(value);
    }
}
