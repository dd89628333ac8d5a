/*
 * Describes a piece of equipment, with a name, a brand, a store link and images, built on
 * BaseModel. The copy constructor and the Parcel round trip both handle the BaseModel part first
 * and then this class's fields. Images are copied one by one, so a copy owns its own Image
 * objects.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DietEquipment extends BaseModel {


    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "brand")
    public String brand;

    @SerializedName(value = "store_url")
    public String storeUrl;

    @SerializedName(value = "images")
    public ArrayList<Image> images;

    public DietEquipment() {
        super();
    }

    public DietEquipment(DietEquipment another) {
        super(another);
        name = another.name;
        brand = another.brand;
        storeUrl = another.storeUrl;
        // A null image list stays null in the copy, and an empty one becomes a new empty list.
        if (another.images != null) {
            images = new ArrayList<>();
            for (int index = 0; index < another.images.size(); index++) {
                final Image image = another.images.get(index);
                images.add(new Image(image));
            }
        }
    }

    /**
     * super(in) reads BaseModel's fields first, matching the super.writeToParcel call in
     * writeToParcel. Images is always a list after this constructor, unlike a copy made from an
     * instance whose images are null.
     */
    public DietEquipment(Parcel in) {
        super(in);
        this.name = in.readString();
        this.brand = in.readString();
        this.storeUrl = in.readString();
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    public static final Parcelable.Creator<DietEquipment> CREATOR = new Parcelable.Creator<DietEquipment>() {
        @Override
        public DietEquipment createFromParcel(Parcel source) {
            return new DietEquipment(source);
        }

        @Override
        public DietEquipment[] newArray(int size) {
            return new DietEquipment[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.brand);
        dest.writeString(this.storeUrl);
        dest.writeList(this.images);
    }
}
