/*
 * Holds a food id with serving ids and a serving count for Gson; foodId is a long, the rest are
 * Strings.
 */
package com.nornetia.model.food;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SetFoodMealRequestParams implements Serializable {
    @SerializedName("food_id")
    public long foodId;

    @SerializedName("food_serving_id")
    public String foodServerId;

    @SerializedName("number_of_servings")
    public String nbOfServings;

    @SerializedName("food_type_serving_id")
    public String foodTypeServerId;
}
