package com.nornetia.network.converter;

import com.nornetia.model.ContentState;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Parses ContentState values from JSON by supplying the enum's fromString lookup and a fallback to
 * the EnumConverter base.
 */
public class TrainingStateConverter extends EnumConverter<ContentState> {

	public static final Type TYPE = new TypeToken<ContentState>() {}.getType();

	@Override
	protected ContentState deserialize(final String str) {
		return ContentState.fromString(str);
	}

	/**
	 * The fallback constant given to the base is UNKNOWN.
	 */
	@Override
	protected ContentState getUnknownValue() {
		return ContentState.UNKNOWN;
	}
}
