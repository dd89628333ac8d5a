/*
 * Holds a tips card with an id, type, url, button text, caption and images, which Gson maps from
 * the JSON keys id, type, url, btn, caption and images. writeToParcel emits the five strings in
 * that order and then the image list, and the Parcel constructor reads them back identically.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemTips implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "tips";

    @SerializedName("id")
    public String id;

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    @SerializedName("btn")
    public String btn;

    @SerializedName("caption")
    public String caption;

    @SerializedName("images")
    public ArrayList<Image> images;

    public ItemTips() {}

    /**
     * All five values are strings in the parcel, so reading them out of order would silently shift
     * values between fields rather than fail.
     */
    public ItemTips(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.url = in.readString();
        this.btn = in.readString();
        this.caption = in.readString();
        // The list is made before readList appends into it, so images is never null after
        // unparcelling.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.url);
        dest.writeString(this.btn);
        dest.writeString(this.caption);
        dest.writeList(this.images);
    }

    public static final Parcelable.Creator<ItemTips> CREATOR = new Parcelable.Creator<ItemTips>() {
        @Override
        public ItemTips createFromParcel(Parcel source) {
            return new ItemTips(source);
        }

        @Override
        public ItemTips[] newArray(int size) {
            return new ItemTips[size];
        }
    };
}
