/*
 * Describes a no-training card with a title, a subtitle, button text and images. Gson fills it
 * from JSON, and it is passed as a Parcel in the order title, subtitle, button, images.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemNoTraining implements Parcelable, Serializable, GenericItem {
    public static final String TYPE = "no_training";

    @SerializedName("title")
    public String title;

    /**
     * The field is named subtitle but reads the JSON key caption, so server data sent as caption
     * lands here.
     */
    @SerializedName("caption")
    public String subtitle;

    /**
     * Button text comes from the JSON key btn.
     */
    @SerializedName("btn")
    public String button;

    @SerializedName("images")
    public ArrayList<Image> image;

    public ItemNoTraining() {}

    public ItemNoTraining(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.button = in.readString();
        // The list exists before readList fills it, so the rebuilt object always has a list even
        // when it holds no images.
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
        dest.writeString(this.subtitle);
        dest.writeString(this.button);
        dest.writeList(this.image);
    }

    public static final Creator<ItemNoTraining> CREATOR = new Creator<ItemNoTraining>() {
        @Override
        public ItemNoTraining createFromParcel(Parcel source) {
            return new ItemNoTraining(source);
        }

        @Override
        public ItemNoTraining[] newArray(int size) {
            return new ItemNoTraining[size];
        }
    };
}
