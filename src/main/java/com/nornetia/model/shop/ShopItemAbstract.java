/*
 * Holds the fields shared by every shop entry, id, object, name and images, and gives subclasses a
 * copy constructor and the first part of the parcel format. Subclasses call the parent
 * constructors first and then handle their own fields after these.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.Image;
import com.nornetia.model.generic.GenericItem;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

abstract public class ShopItemAbstract implements Parcelable, Serializable, GenericItem {

    @SerializedName("id") public String id;
    @SerializedName("object") public String object;
    @SerializedName("name") public String name;
    @SerializedName("images") public ArrayList<Image> images;

    public ShopItemAbstract() {
    }

    /**
     * Each image is copied through its own copy constructor, so the copy's image list is separate
     * from the source; a null list stays null.
     */
    public ShopItemAbstract(ShopItemAbstract item) {
        id = item.id;
        object = item.object;
        name = item.name;

        if (item.images != null) {
            images = new ArrayList<>();
            for (Image image : item.images) {
                images.add(new Image(image));
            }
        }
    }

    // PARCELABLE

    public ShopItemAbstract(Parcel in) {
        // Reads id, object, name and images in that order, matching writeToParcel; subclass fields
        // always follow these in the parcel.
        id = in.readString();
        object = in.readString();
        name = in.readString();
        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(object);
        parcel.writeString(name);
        parcel.writeList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
