package com.nornetia.ui.event;

/**
 * The recipe was not found on domain service.
 */
public class RecipeNotFoundEvent extends NotFoundEvent {

    /**
     * The recipe id goes to NotFoundEvent as its second argument.
     */
    public RecipeNotFoundEvent(long uniqueId, long recipeId) {
        super(uniqueId, recipeId);
    }
}
