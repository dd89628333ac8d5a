/*
 * Turns a plain list of food previews into a FoodsList with total set to its size.
 */
package com.nornetia.model.food;

import java.util.ArrayList;

public class AlternativeFoodsList extends ArrayList<FoodPreview> {
    /**
     * Convert the {@link AlternativeFoodsList} to a {@link FoodsList}
     */
    public FoodsList convertToFoodsList() {
        FoodsList foodsList = new FoodsList();

        foodsList.items = new ArrayList<>();
        // Only references are copied, so both lists share the same FoodPreview objects.
        foodsList.items.addAll(this);
        foodsList.total = foodsList.items.size();

        return foodsList;
    }
}
