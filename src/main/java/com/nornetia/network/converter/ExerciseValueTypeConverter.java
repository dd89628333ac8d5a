/*
 * Maps a JSON string to an ElementValueType through ElementValueType.fromString, substituting
 * ElementValueType.UNKNOWN whenever that lookup returns null for the given value.
 */
package com.nornetia.network.converter;

import com.nornetia.model.training.ElementValueType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ExerciseValueTypeConverter extends EnumConverter<ElementValueType> {

    public static final Type TYPE = new TypeToken<ElementValueType>() {
    }.getType();

    @Override
    protected ElementValueType deserialize(String value) {
        return ElementValueType.fromString(value);
    }

    @Override
    protected ElementValueType getUnknownValue() {
        return ElementValueType.UNKNOWN;
    }
}
