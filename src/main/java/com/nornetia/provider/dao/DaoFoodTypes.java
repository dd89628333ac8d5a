/*
 * Persists a FoodTypesList as food_types.json via DaoJsonFileBase, under the cache directory's
 * json subfolder.
 */
package com.nornetia.provider.dao;

import com.nornetia.model.food.FoodTypesList;

import java.lang.reflect.Type;

/**
 * The food types.
 */
public class DaoFoodTypes extends DaoJsonFileBase {

    @Override
    protected String getFileName() {
        return "food_types.json";
    }

    @Override
    protected Type getType() {
        return FoodTypesList.class;
    }
}
