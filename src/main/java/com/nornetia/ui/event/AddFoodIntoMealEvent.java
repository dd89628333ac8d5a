package com.nornetia.ui.event;

import com.nornetia.model.food.Food;

/**
 * A food was chosen to be added into the meal being edited.
 */
public class AddFoodIntoMealEvent extends BaseEvent {

    /**
     * The food to add, stored as given.
     */
    public final Food mFood;


    public AddFoodIntoMealEvent(Food food) {
        mFood = food;
    }
}
