package com.nornetia.model.recipe;

import com.nornetia.model.food.FoodPreview;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An ingredient of a recipe: the food with its serving, and the line the server formatted for it.
 */
public class RecipeIngredient implements Serializable {

    @SerializedName("food")
    public FoodPreview food;

    @SerializedName("formatted_food")
    public String formattedFood;

    public RecipeIngredient() {
    }

    public RecipeIngredient(RecipeIngredient other) {
        // food goes through FoodPreview's copy constructor, so the copy's serving can change
        // without touching the source.
        food = other.food != null ? new FoodPreview(other.food) : null;
        formattedFood = other.formattedFood;
    }
}
