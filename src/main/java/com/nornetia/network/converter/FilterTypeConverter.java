/*
 * Maps a JSON string to a FilterType via FilterType.fromString, falling back to SINGLE whenever
 * the lookup returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.filter.FilterType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class FilterTypeConverter extends EnumConverter<FilterType> {

    public static final Type TYPE = new TypeToken<FilterType>() {
    }.getType();

    @Override
    protected FilterType deserialize(String value) {
        return FilterType.fromString(value);
    }

    @Override
    protected FilterType getUnknownValue() {
        return FilterType.SINGLE;
    }
}
