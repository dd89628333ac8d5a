/*
 * Holds a gallery photo as the fields inherited from BaseModel plus a list of images. The copy
 * constructor copies the base fields and each image into a new list. The parcel holds the base
 * fields first and then the image list, and the Parcel constructor reads them back in that same
 * order.
 */
package com.nornetia.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A photo of a user's gallery, with its images in the sizes the server made.
 */
public class Photo extends BaseModel {

    @SerializedName("images")
    public ArrayList<Image> images;

    public Photo() {
    }

    public Photo(long id) {
        this.id = id;
    }

    /**
     * Makes a deep copy: each Image is cloned, so editing the copy's images leaves the source
     * untouched. A null image list stays null.
     */
    public Photo(Photo source) {
        super(source);
        if (source.images != null) {
            images = new ArrayList<>();
            for (Image image : source.images) {
                images.add(new Image(image));
            }
        }
    }

    public Photo(Parcel in) {
        super(in);
        // The list is created before reading, so a photo rebuilt from a parcel never has null
        // images; a null list that was written comes back empty.
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(images);
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
