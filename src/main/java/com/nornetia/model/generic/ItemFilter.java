/*
 * Holds a filter card with a flat flag, a link, a name, a caption and a list of images, mapped
 * from JSON by Gson and passed between Android components as a Parcel. writeToParcel and the
 * Parcel constructor must list the five fields in the same order, since the parcel stores no field
 * names.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemFilter implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "filter";

    @SerializedName("flat")
    public boolean flat;

    @SerializedName("url")
    public String url;


    @SerializedName("name")
    public String name;

    @SerializedName("caption")
    public String caption;

    @SerializedName("images")
    public ArrayList<Image> images;

    public ItemFilter() {}

    public ItemFilter(Parcel in) {
        // The boolean travels as one byte, with true written as 1. It reads back as true only when
        // the byte equals 1, so any other value becomes false.
        this.flat = in.readByte() == 1;
        this.url = in.readString();
        this.name = in.readString();
        this.caption = in.readString();
        // The list is created before readList appends into it, so images is a list rather than
        // null after unparcelling.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.flat ? 1 : 0));
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.caption);
        dest.writeList(this.images);
    }

    public static final Creator<ItemFilter> CREATOR = new Creator<ItemFilter>() {
        @Override
        public ItemFilter createFromParcel(Parcel source) {
            return new ItemFilter(source);
        }

        @Override
        public ItemFilter[] newArray(int size) {
            return new ItemFilter[size];
        }
    };
}
