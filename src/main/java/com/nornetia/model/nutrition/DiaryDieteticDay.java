/*
 * Models one diary day as Gson maps it: shopping list, burned energy as text, nutrients, the meal
 * slots, the linked nutrition plan, a call-to-action list and forms. build stamps each present
 * public meal slot with its MealType. DiaryMeal's copy constructor does not carry mealType, so a
 * day made with the copy constructor needs build called again before mealType is read. Parceling
 * writes and reads the fields in one fixed order that differs from the declaration order.
 */
package com.nornetia.model.nutrition;

import android.os.Parcel;
import android.os.Parcelable;

import com.nornetia.model.form.FormPreview;
import com.nornetia.model.meal.MealType;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class DiaryDieteticDay implements Parcelable, Serializable {

    @SerializedName("shopping_list")
    public DiaryShoppingList shoppingList;

    @SerializedName("energy_burned")
    public String energyBurned;

    @SerializedName("nutrients")
    public Nutrients nutrients;

    @SerializedName("meals")
    public DiaryMeals meals;

    @SerializedName("user_nutrition_plan")
    public NutritionPlanPreview plan;

    @SerializedName("actions")
    public DiaryCallToActionsList actions;

    @SerializedName("forms")
    public ArrayList<FormPreview> forms;

    /**
     * Does nothing when meals is null. Each slot is checked separately because any one of them may
     * be null.
     */
    public void build() {
        if (this.meals != null) {
            if (this.meals.breakfast != null) {
                this.meals.breakfast.mealType = MealType.BREAKFAST;
            }
            if (this.meals.morningSnacks != null) {
                this.meals.morningSnacks.mealType = MealType.MORNING_SNACKS;
            }
            if (this.meals.lunch != null) {
                this.meals.lunch.mealType = MealType.LUNCH;
            }
            if (this.meals.afternoonSnacks != null) {
                this.meals.afternoonSnacks.mealType = MealType.AFTERNOON_SNACKS;
            }
            if (this.meals.dinner != null) {
                this.meals.dinner.mealType = MealType.DINNER;
            }
            if (this.meals.training != null) {
                this.meals.training.mealType = MealType.TRAINING;
            }
            if (this.meals.preTraining != null) {
                this.meals.preTraining.mealType = MealType.PRE_TRAINING;
            }
            if (this.meals.postTraining != null) {
                this.meals.postTraining.mealType = MealType.POST_TRAINING;
            }
        }
    }

    public DiaryDieteticDay() {
        super();
    }

    /**
     * Builds new nested objects so they are not shared with the source: nutrients, meals and plan
     * only when they are non-null, and forms element by element through FormPreview's copy
     * constructor. energyBurned is a String and is shared as is.
     */
    public DiaryDieteticDay(DiaryDieteticDay diaryDay) {
        this.shoppingList = new DiaryShoppingList(diaryDay.shoppingList);
        this.energyBurned = diaryDay.energyBurned;
        if (diaryDay.nutrients != null) {
            this.nutrients = new Nutrients(diaryDay.nutrients);
        }
        if (diaryDay.meals != null) {
            this.meals = new DiaryMeals(diaryDay.meals);
        }

        if (diaryDay.plan != null) {
            this.plan = new NutritionPlanPreview(diaryDay.plan);
        }

        if (diaryDay.forms != null) {
            this.forms = new ArrayList<>();
            for (FormPreview formPreview : diaryDay.forms) {
                this.forms.add(new FormPreview(formPreview));
            }
        }
    }

    public static final Parcelable.Creator<DiaryDieteticDay> CREATOR = new Parcelable.Creator<DiaryDieteticDay>() {
        public DiaryDieteticDay createFromParcel(Parcel in) {
            return new DiaryDieteticDay(in);
        }

        public DiaryDieteticDay[] newArray(int size) {
            return new DiaryDieteticDay[size];
        }
    };

    /**
     * Reads in the same order writeToParcel writes, starting with energyBurned, so any change to
     * one side must be mirrored in the other. forms is a non-null list afterwards because readList
     * fills the list created just before.
     */
    public DiaryDieteticDay(Parcel in) {
        this.energyBurned = in.readString();
        this.shoppingList = in.readParcelable(DiaryShoppingList.class.getClassLoader());
        this.nutrients = in.readParcelable(Nutrients.class.getClassLoader());
        this.meals = in.readParcelable(DiaryMeals.class.getClassLoader());
        this.plan = in.readParcelable(NutritionPlanPreview.class.getClassLoader());
        this.actions = in.readParcelable(DiaryCallToActionsList.class.getClassLoader());
        this.forms = new ArrayList<>();
        in.readList(this.forms, FormPreview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.energyBurned);
        dest.writeParcelable(this.shoppingList, flags);
        dest.writeParcelable(this.nutrients, flags);
        dest.writeParcelable(this.meals, flags);
        dest.writeParcelable(this.plan, flags);
        dest.writeParcelable(this.actions, flags);
        dest.writeList(this.forms);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
