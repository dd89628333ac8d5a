/*
 * Parses WeightUnits values from JSON by plugging the enum's fromString lookup into the
 * EnumConverter base, plus a fallback.
 */
package com.nornetia.network.converter;

import com.nornetia.model.WeightUnits;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WeightUnitsConverter extends EnumConverter<WeightUnits> {

	public static final Type TYPE = new TypeToken<WeightUnits>() {}.getType();

	@Override
	protected WeightUnits deserialize(final String str) {
		return WeightUnits.fromString(str);
	}

	/**
	 * The fallback constant handed to the base is KILOGRAMS.
	 */
	@Override
	protected WeightUnits getUnknownValue() {
		return WeightUnits.KILOGRAMS;
	}
}
