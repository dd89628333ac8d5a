/*
 * Holds the card for the whitelabel type: its title, message, url to open and images. All four
 * fields go to a parcel in one fixed order, and the Parcel constructor reads them back in that
 * order.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import com.nornetia.model.Image;

/**
 * Card for the "whitelabel" type: a partner app shown with its title, pictures and the url it
 * opens.
 */
public class ItemWhiteLabel implements Parcelable, GenericItem {

    /**
     * This is the type key that identifies this card.
     */
    public static final String TYPE = "whitelabel";

    @SerializedName("title")
    public String title;

    @SerializedName("message")
    public String message;

    @SerializedName("url")
    public String url;

    @SerializedName("images")
    public ArrayList<Image> images;

    public ItemWhiteLabel() {
    }

    public ItemWhiteLabel(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();
        this.url = in.readString();
        // The list is created before reading, so a card from a parcel always has a non-null image
        // list, empty when null was written.
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, message, url, images must match the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.url);
        dest.writeList(this.images);
    }

    public static final Parcelable.Creator<ItemWhiteLabel> CREATOR = new Parcelable.Creator<ItemWhiteLabel>() {
        @Override
        public ItemWhiteLabel createFromParcel(Parcel source) {
            return new ItemWhiteLabel(source);
        }

        @Override
        public ItemWhiteLabel[] newArray(int size) {
            return new ItemWhiteLabel[size];
        }
    };
}
