package com.nornetia.ui.event;

/**
 * A food has to be removed from the meal being edited.
 */
public class DeleteFoodFromMealEvent extends BaseEvent {

    public final long mFoodId;


    /**
     * Id of the food to remove from the meal being edited.
     */
    public DeleteFoodFromMealEvent(long foodId) {
        mFoodId = foodId;
    }
}
