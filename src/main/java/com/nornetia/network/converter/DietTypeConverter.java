/*
 * Maps a JSON string to a DietType with DietType.fromString, substituting DietType.UNKNOWN
 * whenever that lookup returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.nutrition.DietType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DietTypeConverter extends EnumConverter<DietType> {

    public static final Type TYPE = new TypeToken<DietType>() {
    }.getType();

    @Override
    protected DietType deserialize(String value) {
        return DietType.fromString(value);
    }

    @Override
    protected DietType getUnknownValue() {
        return DietType.UNKNOWN;
    }

}
