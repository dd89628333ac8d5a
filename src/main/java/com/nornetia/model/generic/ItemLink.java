/*
 * Holds a link card as three strings, type, message and url, filled by Gson from the matching JSON
 * keys and copied through a Parcel in that order.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ItemLink stored data about external link.
 */
public class ItemLink implements Parcelable, Serializable, GenericItem{
    public static final String TYPE = "links";

    @SerializedName("type")
    public String type;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String url;


    public ItemLink() {}

    /**
     * Reads type, message and url in the order writeToParcel writes them. Because all three are
     * strings, swapping any two would silently put values in the wrong fields without raising an
     * error.
     */
    public ItemLink(Parcel in) {
        this.type = in.readString();
        this.message = in.readString();
        this.url = in.readString();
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
        dest.writeString(this.type);
        dest.writeString(this.message);
        dest.writeString(this.url);
    }

    public static final Parcelable.Creator<ItemLink> CREATOR = new Parcelable.Creator<ItemLink>() {
        @Override
        public ItemLink createFromParcel(Parcel source) {
            return new ItemLink(source);
        }

        @Override
        public ItemLink[] newArray(int size) {
            return new ItemLink[size];
        }
    };
}
