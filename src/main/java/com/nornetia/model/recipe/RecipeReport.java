package com.nornetia.model.recipe;

import com.google.gson.annotations.SerializedName;

/**
 * Report flags: each boolean marks an aspect of the recipe being reported, and info holds free
 * text.
 */
public class RecipeReport {
    /**
     * Primitive flags always go out, false when untouched. info is left out when null under Gson's
     * defaults.
     */
    @SerializedName("name")
    public boolean name;

    @SerializedName("ingredients")
    public boolean ingredients;

    @SerializedName("preparation")
    public boolean preparation;

    @SerializedName("nutrients")
    public boolean nutrients;

    @SerializedName("info")
    public String info;
}
