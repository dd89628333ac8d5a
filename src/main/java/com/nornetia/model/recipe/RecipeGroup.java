/*
 * Holds one named part of a recipe, with its ingredients and preparation steps, and can deep-copy
 * itself. It is Serializable but not Parcelable.
 */
package com.nornetia.model.recipe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A part of a recipe (the dough, the sauce...): its ingredients and preparation steps.
 */
public class RecipeGroup implements Serializable {

    @SerializedName("name")
    public String name;

    @SerializedName("ingredients")
    public ArrayList<RecipeIngredient> ingredients;

    @SerializedName("preparations")
    public ArrayList<RecipePreparation> preparations;

    public RecipeGroup() {
    }

    /**
     * Each ingredient and step is copied through its own copy constructor, so changing the copy
     * leaves the source alone. Null lists stay null, and the lists must not hold null entries.
     */
    public RecipeGroup(RecipeGroup other) {
        name = other.name;
        if (other.ingredients != null) {
            ingredients = new ArrayList<>();
            for (RecipeIngredient ingredient : other.ingredients) ingredients.add(new RecipeIngredient(ingredient));
        }
        if (other.preparations != null) {
            preparations = new ArrayList<>();
            for (RecipePreparation preparation : other.preparations) preparations.add(new RecipePreparation(preparation));
        }
    }
}
