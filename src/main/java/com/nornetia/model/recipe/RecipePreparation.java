package com.nornetia.model.recipe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One step of the preparation of a recipe.
 */
public class RecipePreparation implements Serializable {

    @SerializedName("text")
    public String text;

    public RecipePreparation() {
    }

    /**
     * text is a String, so this copy shares nothing mutable.
     */
    public RecipePreparation(RecipePreparation other) {
        text = other.text;
    }
}
