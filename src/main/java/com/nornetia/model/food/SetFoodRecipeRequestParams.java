/*
 * Package-private holder with the same four Gson fields as SetFoodMealRequestParams, but not
 * Serializable.
 */
package com.nornetia.model.food;

import com.google.gson.annotations.SerializedName;

class SetFoodRecipeRequestParams {
    @SerializedName("food_id")
    public long foodId;

    @SerializedName("food_serving_id")
    public String foodServerId;

    @SerializedName("number_of_servings")
    public String nbOfServings;

    @SerializedName("food_type_serving_id")
    public String foodTypeServerId;
}
