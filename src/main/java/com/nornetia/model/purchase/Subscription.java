/*
 * Holds a store subscription's id, sku and name, and can copy them or pass them through a Parcel.
 * The Parcel constructor reads the three strings in the order writeToParcel writes them: id, sku,
 * name. A new field must be added at the same place on both sides.
 */
package com.nornetia.model.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A store subscription: its id, the store sku and its name. The user's subscription
 * (model.user.Subscription) adds its state.
 */
public class Subscription implements Parcelable, Serializable {

    @SerializedName("id")
    public String id;

    @SerializedName("sku")
    public String sku;

    @SerializedName("name")
    public String name;

    public Subscription() {
    }

    /**
     * other must not be null. The fields are strings, which cannot change, so sharing them makes a
     * full copy.
     */
    public Subscription(Subscription other) {
        id = other.id;
        sku = other.sku;
        name = other.name;
    }

    public Subscription(Parcel in) {
        id = in.readString();
        sku = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(sku);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Subscription> CREATOR = new Parcelable.Creator<Subscription>() {
        public Subscription createFromParcel(Parcel in) {
            return new Subscription(in);
        }

        public Subscription[] newArray(int size) {
            return new Subscription[size];
        }
    };
}
