/*
 * Reads Muscle values through the EnumConverter base: Muscle.fromString parses the text, and
 * getUnknownValue offers the enum's UNKNOWN constant to the base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.Muscle;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class MuscleConverter extends EnumConverter<Muscle> {
    public final static Type TYPE = new TypeToken<Muscle>() {
    }.getType();

    @Override
    protected Muscle deserialize(String value) {
        return Muscle.fromString(value);
    }

    @Override
    protected Muscle getUnknownValue() {
        return Muscle.UNKNOWN;
    }
}
