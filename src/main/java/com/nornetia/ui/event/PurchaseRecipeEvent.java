package com.nornetia.ui.event;

/**
 * The user asked to purchase a recipe.
 */
public class PurchaseRecipeEvent extends BaseEvent {

    /**
     * Unique id of the sender, carried beside the recipe to purchase.
     */
    public final long mUniqueId;
    public final long mRecipeId;


    public PurchaseRecipeEvent(long uniqueId, long recipeId) {
        mUniqueId = uniqueId;
        mRecipeId = recipeId;
    }
}
