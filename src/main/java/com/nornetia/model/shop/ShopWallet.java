/*
 * Holds one wallet's id, name, url and default flag, read from JSON and carried in a Parcel. The
 * Parcel order is id, name, url, then the flag as a byte. It differs from the copy constructor's
 * assignment order, which has no effect there. The Parcel constructor and writeToParcel must keep
 * their shared order.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopWallet implements Parcelable, Serializable {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("is_default")
    public boolean isDefault;

    @SerializedName("url")
    public String url;

    public ShopWallet() {
    }

    public ShopWallet(ShopWallet other) {
        id = other.id;
        name = other.name;
        url = other.url;
        isDefault = other.isDefault;
    }

    public static final Parcelable.Creator<ShopWallet> CREATOR
            = new Parcelable.Creator<ShopWallet>() {
        public ShopWallet createFromParcel(Parcel in) {
            return new ShopWallet(in);
        }

        public ShopWallet[] newArray(int size) {
            return new ShopWallet[size];
        }
    };

    public ShopWallet(Parcel parcel) {
        id = parcel.readString();
        name = parcel.readString();
        url = parcel.readString();
        // Only a byte of 1 restores true, and writeToParcel writes 1 or 0.
        isDefault = parcel.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        // Parcel writes the boolean as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isDefault ? 1 : 0));
    }
}
