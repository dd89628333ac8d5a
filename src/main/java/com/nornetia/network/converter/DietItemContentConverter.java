/*
 * Resolves a diet preview entry to FoodPreview, MealPreview, RecipePreview or NutritionPlanPreview
 * based on its "type" string, compared case-insensitively. Gson's context then fills the chosen
 * class from the same JSON.
 */
package com.nornetia.network.converter;

import com.nornetia.model.food.FoodPreview;
import com.nornetia.model.meal.MealPreview;
import com.nornetia.model.nutrition.DietPreviewItem;
import com.nornetia.model.nutritionplan.NutritionPlanPreview;
import com.nornetia.model.recipe.RecipePreview;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DietItemContentConverter implements JsonDeserializer<DietPreviewItem> {

    public final static Type TYPE = new TypeToken<DietPreviewItem>() {
    }.getType();

    @Override
    public DietPreviewItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject root = json.getAsJsonObject();

        // The "type" key is required here: a missing key throws a NullPointerException before any
        // branch runs.
        String type = root.get("type").getAsString();

        if (type.equalsIgnoreCase("food")) {
            return context.<FoodPreview> deserialize(json, FoodPreview.class);
        } else if (type.equalsIgnoreCase("meal")) {
            return context.<MealPreview> deserialize(json, MealPreview.class);
        } else if (type.equalsIgnoreCase("recipe_simplified")) {
            return context.<RecipePreview> deserialize(json, RecipePreview.class);
        } else if (type.equalsIgnoreCase("nutrition_plan_simplified") || type.equalsIgnoreCase("user_nutrition_plan_simplified")) {
            return context.<NutritionPlanPreview> deserialize(json, NutritionPlanPreview.class);
        } else {
            // Unrecognized types, such as "exercise", give null instead of an error.
            return null;
        }
    }
}
