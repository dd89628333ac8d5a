/*
 * Holds a single labelled option, mapped from the JSON key label and parcelled as one string.
 * ItemQuiz keeps a list of these in its options field.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Note: not a generic item
 */
public class ItemFormOption implements Parcelable, Serializable {

    @SerializedName("label")
    public String label;


    public ItemFormOption() {
    }

    /**
     * Reads back the one string that writeToParcel wrote, so a null label round-trips as null.
     */
    public ItemFormOption(Parcel in) {
        this.label = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
    }

    public static final Parcelable.Creator<ItemFormOption> CREATOR = new Parcelable.Creator<ItemFormOption>() {
        @Override
        public ItemFormOption createFromParcel(Parcel source) {
            return new ItemFormOption(source);
        }

        @Override
        public ItemFormOption[] newArray(int size) {
            return new ItemFormOption[size];
        }
    };
}
