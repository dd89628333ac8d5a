package com.nornetia.ui.event;

/**
 * The nutrition plan was not found on domain service.
 */
public class NutritionPlanNotFoundEvent extends NotFoundEvent {

    public NutritionPlanNotFoundEvent(long uniqueId, long nutritionPlanId) {
        // The nutrition plan id becomes mId of the not found content.
        super(uniqueId, nutritionPlanId);
    }
}
