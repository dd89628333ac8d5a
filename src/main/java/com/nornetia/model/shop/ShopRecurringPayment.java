/*
 * Describes one scheduled payment as a date string and a pricing string. Gson deserialises both,
 * and a Parcel carries them as two strings in that order. getDate turns the raw date into display
 * text, using isToday to choose between the app's "now" string and TimeUnits' local-date form.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.TimeUnits;
import com.nornetia.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopRecurringPayment implements Parcelable, Serializable, GenericItem {
    @SerializedName("date")
    public String date;

    @SerializedName("pricing")
    public String pricing;

    public String getDate() {
        // A date that TimeUnits reports as today shows the "now" string resource. Any other date
        // goes through TimeUnits.dateToLocalDate.
        return isToday() ? MyApplication.getInstance().getString(R.string.now) : TimeUnits.dateToLocalDate(date);
    }

    public boolean isToday() {
        return TimeUnits.isToday(date);
    }

    public ShopRecurringPayment() {
    }

    /**
     * Both fields are immutable strings, so copying the references yields an independent copy.
     */
    public ShopRecurringPayment(ShopRecurringPayment other) {
        date = other.date;
        pricing = other.pricing;
    }

    public static final Parcelable.Creator<ShopRecurringPayment> CREATOR
            = new Parcelable.Creator<ShopRecurringPayment>() {
        public ShopRecurringPayment createFromParcel(Parcel in) {
            return new ShopRecurringPayment(in);
        }

        public ShopRecurringPayment[] newArray(int size) {
            return new ShopRecurringPayment[size];
        }
    };

    /**
     * Reads date and then pricing, the same order that writeToParcel uses.
     */
    public ShopRecurringPayment(Parcel parcel) {
        date = parcel.readString();
        pricing = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(pricing);
    }
}
