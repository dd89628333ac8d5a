package com.nornetia.ui.event;

/**
 * A food was created in a food category.
 */
public class CreateFoodEvent extends BaseEvent {

    /**
     * Category the new food was created in, so its list can reload.
     */
    public final long mCategoryFoodId;


    public CreateFoodEvent(long categoryFoodId) {
        mCategoryFoodId = categoryFoodId;
    }
}
