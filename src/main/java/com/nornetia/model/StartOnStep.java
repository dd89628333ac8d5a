/*
 * Holds a getting-started step: a title, its text and a list of images. The step is parcelled
 * field by field, and the Parcel constructor reads the fields in the order writeToParcel writes
 * them.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A step of the getting-started card of the feed: its title, text and pictures.
 */
public class StartOnStep implements Parcelable {

    @SerializedName("title")
    public String title;

    @SerializedName("content")
    public String content;

    @SerializedName("images")
    public ArrayList<Image> images;

    public StartOnStep() {
    }

    public StartOnStep(Parcel in) {
        title = in.readString();
        content = in.readString();
        // The list is created before reading, so images is never null after unparcelling; a null
        // list that was written comes back empty.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title, then content, then images; the Parcel constructor depends on this order.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeList(images);
    }

    public static final Parcelable.Creator<StartOnStep> CREATOR = new Parcelable.Creator<StartOnStep>() {
        public StartOnStep createFromParcel(Parcel in) {
            return new StartOnStep(in);
        }

        public StartOnStep[] newArray(int size) {
            return new StartOnStep[size];
        }
    };
}
