/*
 * Summary of a product: name, description, manufacturer, float rating and a list of images, stored
 * on top of BaseModel. The copy constructor copies the scalars and rebuilds each image. The Parcel
 * constructor reads the BaseModel part and then the fields in the same order writeToParcel writes
 * them.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;

import com.nornetia.model.BaseModel;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProductPreview extends BaseModel {

    @SerializedName("name")
    public String name;

    /**
     * Private, with no accessor in this class. It is filled by copying, parcelling and the
     * serialized "description" key.
     */
    @SerializedName("description")
    private String description;

    @SerializedName("manufacturer")
    public String manufacturer;

    @SerializedName("rating")
    public float rating;

    @SerializedName("photos")
    public ArrayList<Image> images;


    public ProductPreview() {
    }

    /**
     * Copies only this class's fields; nothing is passed to BaseModel here. A null images list
     * stays null, while a present one is rebuilt with a new Image per element.
     */
    public ProductPreview(ProductPreview productPreview) {
        this.name = productPreview.name;
        this.description = productPreview.description;
        this.manufacturer = productPreview.manufacturer;
        this.rating = productPreview.rating;

        if (productPreview.images != null) {
            this.images = new ArrayList<>();
            for (Image image : productPreview.images) {
                this.images.add(new Image(image));
            }
        }
    }

    /**
     * After unparcelling, images is never null, because the list is created before readList fills
     * it.
     */
    public ProductPreview(Parcel in) {
        super(in);

        this.name = in.readString();
        this.description = in.readString();
        this.manufacturer = in.readString();
        this.rating = in.readFloat();
        this.images = new ArrayList<>();
        in.readList(this.images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order after the superclass part is name, description, manufacturer, rating,
        // images, matching the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.manufacturer);
        dest.writeFloat(this.rating);
        dest.writeList(this.images);
    }

    public static final Creator<ProductPreview> CREATOR = new Creator<ProductPreview>() {
        @Override
        public ProductPreview createFromParcel(Parcel in) {
            return new ProductPreview(in);
        }

        @Override
        public ProductPreview[] newArray(int size) {
            return new ProductPreview[size];
        }
    };
}
