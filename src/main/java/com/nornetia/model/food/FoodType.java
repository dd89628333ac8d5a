/*
 * Names a food type on top of BaseModel, with a copy constructor and Parcelable support.
 * Parcelling writes BaseModel's data first and then the name, and the Parcel constructor reads
 * them back in that order.
 */
package com.nornetia.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.google.gson.annotations.SerializedName;

public class FoodType extends BaseModel {
    @SerializedName("name")
    public String name;

    public FoodType() {
        super();
    }

    public FoodType(FoodType item) {
        // BaseModel copies its own fields; only name is set here.
        super(item);
        name = item.name;
    }

    //region Parcelable

    public FoodType(Parcel in) {
        super(in);

        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(name);
    }

    public static final Parcelable.Creator<FoodType> CREATOR = new Parcelable.Creator<FoodType>() {
        @Override
        public FoodType createFromParcel(Parcel in) {
            return new FoodType(in);
        }

        @Override
        public FoodType[] newArray(int size) {
            return new FoodType[size];
        }
    };
    //endregion
}
