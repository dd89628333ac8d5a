/*
 * Carries no fields, so its Parcel form is empty. writeToParcel writes nothing, the Parcel
 * constructor reads nothing, and CREATOR simply returns a new empty instance.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Represents card elements unknown to this app version
 */
public class ItemUnknown implements Parcelable, Serializable, GenericItem {
    public ItemUnknown() {
    }

    public ItemUnknown(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<ItemUnknown> CREATOR = new Creator<ItemUnknown>() {
        @Override
        public ItemUnknown createFromParcel(Parcel source) {
            return new ItemUnknown(source);
        }

        @Override
        public ItemUnknown[] newArray(int size) {
            return new ItemUnknown[size];
        }
    };
}
