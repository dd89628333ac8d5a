/*
 * Flattens a tree of food categories into one list, depth first, so each parent comes right before
 * its children.
 */
package com.nornetia.model.food;

import com.nornetia.model.DataList;

import java.util.ArrayList;

public class FoodCategoriesList extends DataList<FoodCategory> {
    /**
     * Flatten the categories tree into a single list, each entry keeping its parent id
     */
    public ArrayList<FoodCategory> build() {
        // Returns null, not an empty list, when there are no categories.
        if (items == null || items.size() <= 0) {
            return null;
        }

        ArrayList<FoodCategory> categories = new ArrayList<>();
        // Top-level categories get parent -1. For a root with id 1 and one child with id 2, the
        // result is [1 (parent -1, end false), 2 (parent 1, end true)].
        addCategory(-1, items, categories);

        return categories;
    }

    private void addCategory(long parent, ArrayList<FoodCategory> items, ArrayList<FoodCategory> categories) {
        if (items == null) {
            return;
        }

        for (FoodCategory category : items) {
            boolean isDeploy = (category.items != null && category.items.size() > 0);

            categories.add(new FoodCategory(category.id, category.name, category.description, isDeploy, parent));

            if (isDeploy) {
                addCategory(category.id, category.items, categories);
            }
        }
    }
}
