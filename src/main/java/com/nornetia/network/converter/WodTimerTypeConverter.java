/*
 * Reads WodTimerType values from JSON by giving the EnumConverter base the enum's fromString
 * lookup and a fallback.
 */
package com.nornetia.network.converter;

import com.nornetia.model.training.WodTimerType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class WodTimerTypeConverter extends EnumConverter<WodTimerType> {

	public static final Type TYPE = new TypeToken<WodTimerType>() {}.getType();

	@Override
	protected WodTimerType deserialize(final String str) {
		return WodTimerType.fromString(str);
	}

	/**
	 * The fallback returned to the base here is NOTHING.
	 */
	@Override
	protected WodTimerType getUnknownValue() {
		return WodTimerType.NOTHING;
	}
}
