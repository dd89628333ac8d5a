/*
 * Holds a subcategory's display name and url, read from JSON and carried in a Parcel as two
 * strings. The Parcel constructor and writeToParcel both use the order name then url, and that
 * order must stay matched. TYPE holds the tag string shop_category.
 */
package com.nornetia.model.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShopSubCategory implements Parcelable, Serializable {
    public static final String TYPE = "shop_category";

    @SerializedName("name")
    public String name;

    @SerializedName("url")
    public String url;

    public ShopSubCategory() {
    }

    /**
     * Both fields are strings, so copying the references gives an independent copy.
     */
    public ShopSubCategory(ShopSubCategory other) {
        name = other.name;
        url = other.url;
    }

    public static final Parcelable.Creator<ShopSubCategory> CREATOR
            = new Parcelable.Creator<ShopSubCategory>() {
        public ShopSubCategory createFromParcel(Parcel in) {
            return new ShopSubCategory(in);
        }

        public ShopSubCategory[] newArray(int size) {
            return new ShopSubCategory[size];
        }
    };

    /**
     * Reads name before url, matching writeToParcel.
     */
    public ShopSubCategory(Parcel parcel) {
        name = parcel.readString();
        url = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
