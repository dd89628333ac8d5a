/*
 * Holds how a subscription is paid as one type string, and passes that string alone through a
 * Parcel. It can also be copied from another instance.
 */
package com.nornetia.model.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How a subscription is paid; type is "google_play", "web" or "app_store".
 */
public class PaymentMethod implements Parcelable, Serializable {

    @SerializedName("type")
    public String type;

    public PaymentMethod() {
    }

    /**
     * other must not be null. Sharing its type gives a full copy, since strings cannot change.
     */
    public PaymentMethod(PaymentMethod other) {
        type = other.type;
    }

    public PaymentMethod(Parcel in) {
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
