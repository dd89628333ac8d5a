/*
 * Maps a JSON string to EnergyUnits via EnergyUnits.fromString, falling back to KILOCALORIES
 * whenever that lookup returns null.
 */
package com.nornetia.network.converter;

import com.nornetia.model.EnergyUnits;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EnergyUnitsConverter extends EnumConverter<EnergyUnits> {

    public static final Type TYPE = new TypeToken<EnergyUnits>() {
    }.getType();

    @Override
    protected EnergyUnits deserialize(String value) {
        return EnergyUnits.fromString(value);
    }

    @Override
    protected EnergyUnits getUnknownValue() {
        return EnergyUnits.KILOCALORIES;
    }

}
