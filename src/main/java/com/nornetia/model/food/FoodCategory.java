/*
 * Describes a food category that is also a DataList, so its items hold child categories and the
 * tree can nest. The five-argument constructor builds the flat entries that
 * FoodCategoriesList.build returns, each with a parent id and an end flag. Parcelling writes the
 * parent's data first and then name, parent, end and images, in the order the Parcel constructor
 * reads them.
 */
package com.nornetia.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.DataList;
import com.nornetia.model.Image;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FoodCategory extends DataList<FoodCategory> implements Parcelable {
    @SerializedName("name")
    public String name;

    @SerializedName("description")
    public String description;

    @SerializedName("images")
    private ArrayList<Image> images;

    //Used to deploy
    public long parent;
    /**
     * True for a leaf: build passes whether a category has children, and the constructor stores
     * the inverse.
     */
    public boolean end;

    public FoodCategory() {
        super();
    }

    public FoodCategory(long id, String name, String description, boolean end, long parent) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.end = !end;
        this.parent = parent;
    }

    public FoodCategory(FoodCategory item) {
        this.id = item.id;
        this.name = item.name;
    }

    //region Parcelable

    public FoodCategory(Parcel in) {
        // Reads must follow writeToParcel's order exactly, since a Parcel is read by position, not
        // by name.
        super(in);

        name = in.readString();
        parent = in.readLong();
        end = in.readByte() != 0;

        images = new ArrayList<>();
        in.readList(images, Image.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
        dest.writeLong(parent);
        dest.writeByte((byte) (end ? 1 : 0));
        dest.writeList(images);
    }

    public static final Parcelable.Creator<FoodCategory> CREATOR = new Parcelable.Creator<FoodCategory>() {
        @Override
        public FoodCategory createFromParcel(Parcel in) {
            return new FoodCategory(in);
        }

        @Override
        public FoodCategory[] newArray(int size) {
            return new FoodCategory[size];
        }
    };
    //endregion
}
