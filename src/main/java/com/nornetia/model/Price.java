/*
 * Holds a monetary amount and its currency code, read from the JSON keys unit_amount and currency,
 * and passes it between Android components as a Parcel. The float is written before the string and
 * must be read back in that same order.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Price implements Parcelable, Serializable {

    @SerializedName("unit_amount") public float amount;
    @SerializedName("currency") public String currency;

    public Price() {
    }

    /**
     * Copies both fields from pPrice, so the two objects share the same currency string reference.
     */
    public Price(Price pPrice) {
        amount = pPrice.amount;
        currency = pPrice.currency;
    }

    public Price(Parcel in) {
        amount = in.readFloat();
        currency = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(amount);
        dest.writeString(currency);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Price> CREATOR = new Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel in) {
            return new Price(in);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
