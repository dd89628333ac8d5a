/*
 * Reads MealType values through the EnumConverter base: MealType.fromString parses the text, and
 * getUnknownValue offers the enum's UNKNOWN constant to the base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.meal.MealType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MealTypeConverter extends EnumConverter<MealType> {
    public final static Type TYPE = new TypeToken<MealType>() {
    }.getType();

    @Override
    protected MealType deserialize(String value) {
        return MealType.fromString(value);
    }

    @Override
    protected MealType getUnknownValue() {
        return MealType.UNKNOWN;
    }
}
