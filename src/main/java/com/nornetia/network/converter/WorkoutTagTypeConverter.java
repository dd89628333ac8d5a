/*
 * Maps JSON strings to WorkoutTagType by supplying the enum's fromString lookup and a fallback
 * constant to the EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.workout.WorkoutTagType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WorkoutTagTypeConverter extends EnumConverter<WorkoutTagType> {

	public static final Type TYPE = new TypeToken<WorkoutTagType>() {}.getType();

	@Override
	protected WorkoutTagType deserialize(final String str) {
		return WorkoutTagType.fromString(str);
	}

	/**
	 * The fallback given to the base is UNKNOWN.
	 */
	@Override
	protected WorkoutTagType getUnknownValue() {
		return WorkoutTagType.UNKNOWN;
	}
}
