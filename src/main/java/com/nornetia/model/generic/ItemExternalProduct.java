/*
 * Carries an external product card's title, caption and format, which Gson fills from the JSON
 * keys named in SerializedName, and copies them through Android parcels. The Parcel constructor
 * and writeToParcel both handle BaseModel's part first and then the three strings in the same
 * order, because a Parcel is read back strictly in the sequence it was written.
 */
package com.nornetia.model.generic;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class ItemExternalProduct extends BaseModel implements GenericItem {

    public static final String TYPE = "external_product";

    @SerializedName("title")
    public String title;

    @SerializedName("caption")
    public String caption;

    @SerializedName("format")
    public String format;

    public ItemExternalProduct() {}

    public ItemExternalProduct(Parcel in) {
        // The superclass must read its data before this class reads its strings, to match
        // writeToParcel, which calls super first.
        super(in);
        this.title = in.readString();
        this.caption = in.readString();
        this.format = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        dest.writeString(this.caption);
        dest.writeString(this.format);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ItemExternalProduct> CREATOR = new Parcelable.Creator<ItemExternalProduct>() {
        @Override
        public ItemExternalProduct createFromParcel(Parcel source) {
            return new ItemExternalProduct(source);
        }

        @Override
        public ItemExternalProduct[] newArray(int size) {
            return new ItemExternalProduct[size];
        }
    };
}
