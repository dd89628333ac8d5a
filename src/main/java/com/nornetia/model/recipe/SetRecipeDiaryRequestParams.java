package com.nornetia.model.recipe;

import com.nornetia.model.meal.MealType;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls adding a recipe to the diary or updating it there; null fields are not sent.
 */
public class SetRecipeDiaryRequestParams {

    @SerializedName("recipe_id")
    public String recipeId;

    @SerializedName("date")
    public String date;

    @SerializedName("meal_type")
    public MealType mealType;

    /**
     * The number of servings and the consumed flag are strings, so callers format them before
     * setting.
     */
    @SerializedName("number_of_servings")
    public String nbOfServings;

    @SerializedName("is_consumed")
    public String isConsumed;

    @SerializedName("nutrition_plan_id")
    public String nutritionPlanId;
}
