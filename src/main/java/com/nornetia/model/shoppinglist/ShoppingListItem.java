/*
 * Pairs a food preview with a checked flag on top of BaseModel. Gson reads it from JSON, and a
 * Parcel carries the superclass fields first, then the food, then the flag as a byte. The Parcel
 * constructor and writeToParcel must keep that order.
 */
package com.nornetia.model.shoppinglist;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.BaseModel;
import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodPreview;
import com.google.gson.annotations.SerializedName;

public class ShoppingListItem extends BaseModel {
    @SerializedName("food")
    public FoodPreview food;

    @SerializedName("checked")
    public boolean checked;

    public ShoppingListItem() {

    }

    public ShoppingListItem(ShoppingListItem shoppingListItem) {
        super(shoppingListItem);

        // Builds a new Food from the source's food instead of sharing the reference, so after
        // copying the field holds a Food object.
        this.food = new Food(shoppingListItem.food);
        this.checked = shoppingListItem.checked;
    }

    public static final Parcelable.Creator<ShoppingListItem> CREATOR = new Parcelable.Creator<ShoppingListItem>() {
        @Override
        public ShoppingListItem createFromParcel(Parcel in) {
            return new ShoppingListItem(in);
        }

        @Override
        public ShoppingListItem[] newArray(int size) {
            return new ShoppingListItem[size];
        }
    };

    public ShoppingListItem(Parcel parcel) {
        super(parcel);

        // Reads the food after the superclass fields, matching writeToParcel.
        food = parcel.readParcelable(FoodPreview.class.getClassLoader());
        // Only a byte of 1 restores checked as true.
        checked = parcel.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.food, flags);
        dest.writeByte((byte) (checked ? 1 : 0));
    }


}
