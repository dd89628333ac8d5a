package com.nornetia.ui.event;

/**
 * The food was not found on domain service.
 */
public class FoodNotFoundEvent extends NotFoundEvent {

    /**
     * The food id becomes mId of the not found content.
     */
    public FoodNotFoundEvent(long uniqueId, long foodId) {
        super(uniqueId, foodId);
    }
}
