package com.nornetia.model.nutritionplan;

import com.nornetia.model.ContentState;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the nutrition plan update: the user's notes and the plan's state.
 */
public class SetNutritionPlanRequestParams {

    @SerializedName("notes")
    public String notes;

    @SerializedName("state")
    public ContentState state;
}
