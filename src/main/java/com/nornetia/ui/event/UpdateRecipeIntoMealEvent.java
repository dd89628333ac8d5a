/*
 * Wraps a Recipe in a private final field declared as RecipePreview, a type that Recipe is
 * assignable to.
 */
package com.nornetia.ui.event;

import com.nornetia.model.recipe.Recipe;
import com.nornetia.model.recipe.RecipePreview;

/**
 * A recipe was added to meal.
 */
public class UpdateRecipeIntoMealEvent extends BaseEvent {

    private final RecipePreview mRecipe;


    public UpdateRecipeIntoMealEvent(Recipe recipe) {
        this.mRecipe = recipe;
    }
}
