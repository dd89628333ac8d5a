/*
 * Reads Goal values through the EnumConverter base: Goal.fromString parses the text, and
 * getUnknownValue offers BETTER_HEALTH to the base class.
 */
package com.nornetia.network.converter;

import com.nornetia.model.Goal;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class GoalConverter extends EnumConverter<Goal> {
    public final static Type TYPE = new TypeToken<Goal>() {
    }.getType();

    @Override
    protected Goal deserialize(String value) {
        return Goal.fromString(value);
    }

    @Override
    protected Goal getUnknownValue() {
        return Goal.BETTER_HEALTH;
    }
}
