/*
 * Reads HeightUnits values through the EnumConverter base: HeightUnits.fromString parses the text,
 * and getUnknownValue offers CENTIMETERS as the value handed back to the base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.HeightUnits;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HeightUnitsConverter extends EnumConverter<HeightUnits> {
    public final static Type TYPE = new TypeToken<HeightUnits>() {
    }.getType();

    @Override
    protected HeightUnits deserialize(String value) {
        return HeightUnits.fromString(value);
    }

    @Override
    protected HeightUnits getUnknownValue() {
        return HeightUnits.CENTIMETERS;
    }
}
