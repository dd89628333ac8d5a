/*
 * Keeps a static cached list of food types, read from a file through DaoFoodTypes on the first get
 * and again on refresh; clearCache makes the next get reload it.
 */
package com.nornetia.model.food;

import com.nornetia.jobs.util.ReadWriteFileJob;
import com.nornetia.provider.dao.DaoFoodTypes;

import java.util.ArrayList;

public class FoodTypesList extends ArrayList<FoodType> {
    private static FoodTypesList sFoodTypesList;

    public static FoodTypesList get() {
        if (sFoodTypesList == null) {
            // If the read gives null, get returns null and tries again on the next call.
            refresh();
        }

        return sFoodTypesList;
    }

    public static void refresh() {
        sFoodTypesList = (FoodTypesList) ReadWriteFileJob.readFile(new DaoFoodTypes());
    }

    public static void clearCache() {
        sFoodTypesList = null;
    }

    public ArrayList<String> toStringArray() {
        // Same order as getValues, so index i names the type whose id is at index i.
        ArrayList<String> list = new ArrayList<>();

        for (FoodType type : this) {
            list.add(type.name);
        }

        return list;
    }

    public ArrayList<Integer> getValues() {
        ArrayList<Integer> list = new ArrayList<>();

        for (FoodType type : this) {
            // Ids are narrowed to int here.
            list.add((int) type.id);
        }

        return list;
    }

    public FoodType getFoodType(int id) {
        for (FoodType type : this) {
            if (type.id == id) {
                return type;
            }
        }

        return null;
    }
}
