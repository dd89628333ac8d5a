/*
 * Maps a JSON string to DistanceUnits via DistanceUnits.fromString, falling back to KILOMETERS, so
 * a string the lookup returns null for is read as kilometers.
 */
package com.nornetia.network.converter;

import com.nornetia.model.DistanceUnits;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class DistanceUnitsConverter extends EnumConverter<DistanceUnits> {

    public static final Type TYPE = new TypeToken<DistanceUnits>() {
    }.getType();

    @Override
    protected DistanceUnits deserialize(String value) {
        return DistanceUnits.fromString(value);
    }

    @Override
    protected DistanceUnits getUnknownValue() {
        return DistanceUnits.KILOMETERS;
    }

}
