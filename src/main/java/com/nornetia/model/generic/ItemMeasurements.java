/*
 * Carries a measurements card with a title, a caption and images, mapped from JSON by Gson. It
 * crosses Android parcels as two strings followed by the image list, and the constructor reads
 * them back in the same order that writeToParcel uses.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemMeasurements implements Parcelable, Serializable, GenericItem {

    public static final String TYPE = "measurements";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    /**
     * Despite the singular name, this list receives the JSON images array.
     */
    @SerializedName("images")
    public ArrayList<Image> image;

    public ItemMeasurements() {}

    public ItemMeasurements(Parcel in) {
        this.title = in.readString();
        this.caption = in.readString();
        // Creating the list first lets readList append into it, so image is never null after the
        // object is rebuilt from a parcel.
        this.image = new ArrayList<>();
        in.readList(this.image, Image.class.getClassLoader());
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
        dest.writeString(this.title);
        dest.writeString(this.caption);
        dest.writeList(this.image);
    }

    public static final Parcelable.Creator<ItemMeasurements> CREATOR = new Parcelable.Creator<ItemMeasurements>() {
        @Override
        public ItemMeasurements createFromParcel(Parcel source) {
            return new ItemMeasurements(source);
        }

        @Override
        public ItemMeasurements[] newArray(int size) {
            return new ItemMeasurements[size];
        }
    };
}
