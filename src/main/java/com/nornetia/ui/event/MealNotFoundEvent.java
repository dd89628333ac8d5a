package com.nornetia.ui.event;

/**
 * The meal was not found on domain service.
 */
public class MealNotFoundEvent extends NotFoundEvent {

    /**
     * The meal id becomes mId of the not found content.
     */
    public MealNotFoundEvent(long uniqueId, long mealId) {
        super(uniqueId, mealId);
    }
}
