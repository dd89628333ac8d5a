package com.nornetia.ui.event;

import com.nornetia.model.food.Food;
import com.nornetia.model.food.FoodPreview;

/**
 * A food was added to meal.
 */
public class UpdateFoodIntoMealEvent extends BaseEvent {

    public final FoodPreview mFood;


    public UpdateFoodIntoMealEvent(Food food) {
        // Accepts a full Food but stores it as the FoodPreview type.
        this.mFood = food;
    }
}
