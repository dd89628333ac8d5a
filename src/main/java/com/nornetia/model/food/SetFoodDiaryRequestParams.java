/*
 * Holds values that Gson writes under snake_case JSON keys; every field is a String except
 * mealType, so numbers and flags are sent as text.
 */
package com.nornetia.model.food;

import com.nornetia.model.meal.MealType;
import com.google.gson.annotations.SerializedName;

public class SetFoodDiaryRequestParams {
    @SerializedName("food_id")
    public String foodId;

    @SerializedName("meal_type")
    public MealType mealType;

    /**
     * Plain text; no date format is enforced here.
     */
    @SerializedName("date")
    public String date;

    @SerializedName("food_serving_id")
    public String foodServerId;

    @SerializedName("number_of_servings")
    public String nbOfServings;

    @SerializedName("food_type_serving_id")
    public String foodTypeServerId;

    @SerializedName("is_consume")
    public String isConsumed;

    @SerializedName("nutrition_plan_id")
    public String nutritionPlanId;
}
