/*
 * Holds a premium card whose only data is a caption string, mapped from JSON by Gson. A Parcel
 * round trip copies just that one string.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemPremium implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "premium";

    @SerializedName("caption")
    public String caption;


    public ItemPremium() {}

    /**
     * Reads the single caption string. writeToParcel writes nothing else, so the parcel holds
     * exactly this value.
     */
    public ItemPremium(Parcel in) {
        this.caption = in.readString();
    }

    /*
      Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.caption);
    }

    public static final Creator<ItemPremium> CREATOR = new Creator<ItemPremium>() {
        @Override
        public ItemPremium createFromParcel(Parcel source) {
            return new ItemPremium(source);
        }

        @Override
        public ItemPremium[] newArray(int size) {
            return new ItemPremium[size];
        }
    };
}
