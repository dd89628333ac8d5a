package com.nornetia.ui.event;

/**
 * The user asked to purchase a nutritionPlan.
 */
public class PurchaseNutritionPlanEvent extends BaseEvent {

    /**
     * Unique id of the sender, carried beside the plan to purchase.
     */
    public final long mUniqueId;
    public final long mNutritionPlanId;


    public PurchaseNutritionPlanEvent(long uniqueId, long nutritionPlanId) {
        mUniqueId = uniqueId;
        mNutritionPlanId = nutritionPlanId;
    }
}
