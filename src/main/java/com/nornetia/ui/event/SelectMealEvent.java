/*
 * Carries a meal preview, its meal type and a selected flag, all final and set by the
 * three-argument constructor.
 */
package com.nornetia.ui.event;

import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.meal.MealType;

/**
 * User selected a meal in diary view..
 */
public class SelectMealEvent extends BaseEvent {

    public final MealPreview mMeal;
    public final MealType mMealType;
    public final boolean mIsSelected;


    /**
     * Type-only selection: the meal is null and the flag is true, so listeners must handle a null
     * mMeal.
     */
    public SelectMealEvent(MealType mealType) {
        this(null, mealType, true);
    }


    public SelectMealEvent(MealPreview meal, MealType mealType, boolean isSelected) {
        mMeal = meal;
        mMealType = mealType;
        mIsSelected = isSelected;
    }
}
