/*
 * Bundles a diary meal, one of its diary foods and an int position into a Parcelable. The Parcel
 * constructor sets the final fields from the parcel and also restores newFood, which only that
 * constructor assigns.
 */
package com.nornetia.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutrition.DiaryFood;
import com.nornetia.model.nutrition.DiaryMeal;

public class FoodContext implements Parcelable {
    public final DiaryMeal meal;
    public final DiaryFood originalFood;

    private FoodPreview newFood;
    private final int position;

    public FoodContext(DiaryMeal meal, DiaryFood originalFood, int position) {
        this.meal = meal;
        this.originalFood = originalFood;
        this.position = position;
    }


    // Parcelable

    public FoodContext(Parcel in) {
        // Order is position, newFood, meal, originalFood; it must match writeToParcel, since a
        // Parcel is read by position, not by name.
        position = in.readInt();
        newFood = in.readParcelable(FoodPreview.class.getClassLoader());
        meal = in.readParcelable(DiaryMeal.class.getClassLoader());
        originalFood = in.readParcelable(DiaryFood.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeParcelable(newFood, flags);
        dest.writeParcelable(meal, flags);
        dest.writeParcelable(originalFood, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FoodContext> CREATOR = new Creator<FoodContext>() {
        @Override
        public FoodContext createFromParcel(Parcel in) {
            return new FoodContext(in);
        }

        @Override
        public FoodContext[] newArray(int size) {
            return new FoodContext[size];
        }
    };
}
