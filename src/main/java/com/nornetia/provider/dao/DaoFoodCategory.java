/*
 * Mirrors the food category tree into the food categories table through the app's ContentResolver,
 * one row per category. setFoodCategories always empties the table through clearAll before bulk
 * inserting the list that FoodCategoriesList.build returns, stamping every row with one shared
 * time. Both lookups go through query, which filters on one column, orders by _ID and maps the
 * four projected columns back into FoodCategory objects.
 */
package com.nornetia.provider.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.nornetia.MyApplication;
import com.nornetia.model.food.FoodCategoriesList;
import com.nornetia.model.food.FoodCategory;
import com.nornetia.provider.NornetiaContract;

import java.util.ArrayList;

/**
 * The food categories tree, flattened into the food categories table (one row per category with
 * its parent id; -1 for the top level).
 */
public class DaoFoodCategory {

    /**
     * Column order here fixes the cursor indices query reads: 0 id, 1 name, 2 parent id, 3 end
     * flag; reordering it needs the same change there.
     */
    private static final String[] PROJECTION = {
            NornetiaContract.FoodCategories.CATEGORY_ID,
            NornetiaContract.FoodCategories.CATEGORY_NAME,
            NornetiaContract.FoodCategories.CATEGORY_PARENT_ID,
            NornetiaContract.FoodCategories.CATEGORY_END
    };

    /**
     * Never instantiated; every member is static.
     */
    private DaoFoodCategory() {
    }

    private static ContentResolver getContentResolver() {
        return MyApplication.getInstance().getContentResolver();
    }

    /**
     * Stores the categories in place of the ones stored before.
     */
    public static void setFoodCategories(FoodCategoriesList foodCategoriesList) {
        // Clearing comes before the null checks, so a null list, or one whose build returns null,
        // leaves the table empty rather than keeping the old categories.
        clearAll();
        ArrayList<FoodCategory> categories = foodCategoriesList != null ? foodCategoriesList.build() : null;
        if (categories == null) {
            return;
        }
        ContentValues[] rows = new ContentValues[categories.size()];
        // Taken once so every row of this batch gets the same UPDATED value.
        long now = System.currentTimeMillis();
        for (int i = 0; i < rows.length; i++) {
            FoodCategory category = categories.get(i);
            ContentValues values = new ContentValues();
            values.put(NornetiaContract.FoodCategories.CATEGORY_ID, category.id);
            values.put(NornetiaContract.FoodCategories.CATEGORY_NAME, category.name);
            values.put(NornetiaContract.FoodCategories.CATEGORY_PARENT_ID, category.parent);
            // Stored as 1 or 0; query turns any non-zero value back into true.
            values.put(NornetiaContract.FoodCategories.CATEGORY_END, category.end ? 1 : 0);
            values.put(NornetiaContract.FoodCategories.UPDATED, now);
            rows[i] = values;
        }
        getContentResolver().bulkInsert(NornetiaContract.FoodCategories.CONTENT_URI, rows);
    }

    /**
     * @return the categories whose parent is the given one (-1 for the top level)
     */
    public static ArrayList<FoodCategory> getFoodCategories(long parentId) {
        // For parentId 12 the placeholder is bound to the string "12"; with -1 this returns the
        // top-level categories.
        return query(NornetiaContract.FoodCategories.CATEGORY_PARENT_ID + "=?", String.valueOf(parentId));
    }

    /**
     * @return the category, or null when it is not stored
     */
    public static FoodCategory getFoodCategory(long categoryId) {
        ArrayList<FoodCategory> categories = query(NornetiaContract.FoodCategories.CATEGORY_ID + "=?", String.valueOf(categoryId));
        // Should several rows share the id, the one with the lowest _ID is returned.
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * Removes every stored category.
     */
    public static void clearAll() {
        getContentResolver().delete(NornetiaContract.FoodCategories.CONTENT_URI, null, null);
    }

    private static ArrayList<FoodCategory> query(String selection, String arg) {
        ArrayList<FoodCategory> categories = new ArrayList<>();
        // try-with-resources closes the cursor even if mapping a row throws.
        try (Cursor cursor = getContentResolver().query(NornetiaContract.FoodCategories.CONTENT_URI,
                PROJECTION, selection, new String[]{arg}, NornetiaContract.FoodCategories._ID)) {
            // A null cursor counts as no match, so callers get an empty list rather than null.
            while (cursor != null && cursor.moveToNext()) {
                FoodCategory category = new FoodCategory();
                category.id = cursor.getLong(0);
                category.name = cursor.getString(1);
                category.parent = cursor.getLong(2);
                category.end = cursor.getInt(3) != 0;
                categories.add(category);
            }
        }
        return categories;
    }
}
