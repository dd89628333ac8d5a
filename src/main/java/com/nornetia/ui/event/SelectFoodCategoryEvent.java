/*
 * Passes one FoodCategory as the payload of a selection event, kept in a public final field.
 */
package com.nornetia.ui.event;

import com.nornetia.model.food.FoodCategory;

/**
 * User selected a recipe category.
 */
public class SelectFoodCategoryEvent extends BaseEvent {

    public final FoodCategory mFoodCategory;


    public SelectFoodCategoryEvent(FoodCategory foodCategory) {
        mFoodCategory = foodCategory;
    }
}
