/*
 * Holds one meal's foods, recipes, notes and nutrient totals, plus the client-side fields mealType
 * and contentsList. Parceling covers nutrients, the three lists and mealType. The copy constructor
 * copies nutrients and deep-copies each non-null list, but leaves mealType and contentsList null.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.meal.MealType;
import com.nornetia.ui.adapter.ItemDiaryDieteticDayAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaryMeal implements Parcelable, Serializable {

    @SerializedName("foods")
    public ArrayList<DiaryFood> foods;

    @SerializedName("recipes")
    public ArrayList<DiaryRecipe> recipes;

    @SerializedName("notes")
    public ArrayList<DiaryNote> notes;

    @SerializedName("nutrients")
    public Nutrients nutrients;

    public MealType mealType;

    /**
     * Neither parceled nor copied, so it is null on any copied or unparceled meal.
     */
    public ArrayList<ItemDiaryDieteticDayAdapter.DietListItem> contentsList;

    /**
     * False only when all three lists are null or empty. For example, empty foods, null recipes
     * and one note gives true.
     */
    public boolean isDataAvailable() {
        return !((this.foods == null || this.foods.isEmpty())
                && (this.recipes == null || this.recipes.isEmpty())
                && (this.notes == null || this.notes.isEmpty()));
    }

    public DiaryMeal(DiaryMeal diaryMeal) {
        this.nutrients = new Nutrients(diaryMeal.nutrients);

        if (diaryMeal.foods != null) {
            this.foods = new ArrayList<>();
            for (DiaryFood diaryFood : diaryMeal.foods) {
                this.foods.add(new DiaryFood(diaryFood));
            }
        }

        if (diaryMeal.recipes != null) {
            this.recipes = new ArrayList<>();
            for (DiaryRecipe diaryRecipe : diaryMeal.recipes) {
                this.recipes.add(new DiaryRecipe(diaryRecipe));
            }
        }

        if (diaryMeal.notes != null) {
            this.notes = new ArrayList<>();
            for (DiaryNote diaryNote : diaryMeal.notes) {
                this.notes.add(new DiaryNote(diaryNote));
            }
        }
    }

    public static final Parcelable.Creator<DiaryMeal> CREATOR = new Parcelable.Creator<DiaryMeal>() {
        public DiaryMeal createFromParcel(Parcel in) {
            return new DiaryMeal(in);
        }

        public DiaryMeal[] newArray(int size) {
            return new DiaryMeal[size];
        }
    };

    public DiaryMeal(Parcel in) {
        this.nutrients = in.readParcelable(Nutrients.class.getClassLoader());

        // Each list is created before readList fills it, so all three are non-null after
        // unparceling.
        this.foods = new ArrayList<>();
        in.readList(this.foods, DiaryFood.class.getClassLoader());

        this.recipes = new ArrayList<>();
        in.readList(this.recipes, DiaryRecipe.class.getClassLoader());

        this.notes = new ArrayList<>();
        in.readList(this.notes, DiaryNote.class.getClassLoader());

        // A leading byte of 1 means a MealType code follows; 0 means mealType was null and no int
        // was written. For DINNER the stream holds 1 and then DINNER.getValue(), which
        // MealType.fromInteger decodes.
        if (in.readByte() == 1) {
            this.mealType = MealType.fromInteger(in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.nutrients, flags);
        dest.writeList(this.foods);
        dest.writeList(this.recipes);
        dest.writeList(this.notes);

        if (this.mealType != null) {
            dest.writeByte((byte) 1);
            dest.writeInt(this.mealType.getValue());
        } else {
            dest.writeByte((byte) 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
