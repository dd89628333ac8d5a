/*
 * Extends a food preview with its servings, default serving, url, alternatives, type, category and
 * nutrient ratio, filled from JSON by the SerializedName keys. getMineServing picks the user's
 * serving out of servings, and equals leaves the comparison to FoodPreview. Parcelling writes the
 * preview's fields first, through the parent, and then these fields in a fixed order that the
 * Parcel constructor reads back the same way.
 */
package com.nornetia.model.food;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.nutrition.NutrientsRatio;
import com.nornetia.model.nutrition.Serving;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Food extends FoodPreview {
    @SerializedName("servings")
    public ArrayList<Serving> servings;

    @SerializedName("default_serving")
    public Serving defaultServing;

    @SerializedName("url")
    public String url;

    @SerializedName("alternatives")
    public ArrayList<FoodPreview> alternatives;

    @SerializedName("type")
    public FoodType type;

    @SerializedName("category")
    public FoodCategory category;

    @SerializedName("nutrients_ratio")
    public NutrientsRatio nutrientsRatio;

    @SerializedName("is_custom_serving")
    public boolean isCustomServing;

    public Food() {
        super();
    }

    public Food(Food food) {
        // Only the FoodPreview fields are copied through the parent; servings, type, category and
        // the other fields declared here stay null.
        super(food);
    }

    public Food(FoodPreview foodPreview) {
        super(foodPreview);
    }

    /**
     * Return the user's serving with the food servings list
     */
    public Serving getMineServing() {
        // Returns the first serving flagged isMine, or null when servings is null or no serving is
        // flagged.
        if (servings != null) {
            for (Serving serving : servings) {
                if (serving.isMine) {
                    return serving;
                }
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object object) {
        // A null or non-Food argument gives a null food, so equals returns false.
        Food food = object instanceof Food ? (Food) object : null;
        if (food == null) {
            return false;
        }

        // Only fields checked by FoodPreview.equals count, so two foods that differ only in
        // servings or url are still equal.
        return super.equals(object);
    }

    /**
     * Check if only the fav option has been updated
     */
    public boolean isOnlyFavoriteUpdated(Object object) {
        Food food = (Food) object;
        if (food == null) {
            return false;
        }

        if (!super.equals(object)) {
            return false;
        }

        return isFavorite != food.isFavorite;
    }

    //Parcelable

    public Food(Parcel in) {
        // The parent reads its own fields first, and the reads below must match writeToParcel
        // field for field, so a change to one side needs the same change to the other.
        super(in);

        // readList appends into the list it is given, so a fresh list is made first and servings
        // is a list after unparcelling.
        servings = new ArrayList<>();
        in.readList(servings, Serving.class.getClassLoader());

        defaultServing = in.readParcelable(Serving.class.getClassLoader());
        url = in.readString();

        alternatives = new ArrayList<>();
        in.readList(alternatives, FoodPreview.class.getClassLoader());

        type = in.readParcelable(FoodType.class.getClassLoader());
        category = in.readParcelable(FoodCategory.class.getClassLoader());
        nutrientsRatio = in.readParcelable(NutrientsRatio.class.getClassLoader());

        // Booleans travel as one byte, 1 for true and 0 for false.
        isCustomServing = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);

        parcel.writeList(servings);
        parcel.writeParcelable(defaultServing, flags);
        parcel.writeString(url);
        parcel.writeList(alternatives);

        parcel.writeParcelable(type, flags);
        parcel.writeParcelable(category, flags);
        parcel.writeParcelable(nutrientsRatio, flags);

        parcel.writeByte((byte) (isCustomServing ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Food> CREATOR = new Parcelable.Creator<Food>() {
        @Override
        public Food createFromParcel(Parcel in) {
            return new Food(in);
        }

        @Override
        public Food[] newArray(int size) {
            return new Food[size];
        }
    };
}
