/*
 * Carries a cart summary, the number of items and the total price as a string, read from JSON by
 * Gson and passed through a Parcel. The parcel constructor reads the count and then the price, the
 * same order writeToParcel writes them.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopCartInfo implements Parcelable, Serializable {

    /**
     * Mapped from "items_count"; defaults to 0 when the JSON omits it.
     */
    @SerializedName("items_count") public int itemsCount;
    /**
     * Kept as text as the server sends it, so no number is parsed or formatted here.
     */
    @SerializedName("total_price") public String totalPrice;

    public ShopCartInfo() {
    }

    public ShopCartInfo(Parcel parcel) {
        itemsCount = parcel.readInt();
        totalPrice = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(itemsCount);
        parcel.writeString(totalPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShopCartInfo> CREATOR = new Creator<ShopCartInfo>() {
        @Override
        public ShopCartInfo createFromParcel(Parcel in) {
            return new ShopCartInfo(in);
        }

        @Override
        public ShopCartInfo[] newArray(int size) {
            return new ShopCartInfo[size];
        }
    };

}
