/*
 * Parses RecurrenceFrequency values from JSON strings by giving the EnumConverter base the enum's
 * fromString lookup and a fixed fallback.
 */
package com.nornetia.network.converter;

import com.nornetia.model.RecurrenceFrequency;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class RecurrenceFrequencyConverter extends EnumConverter<RecurrenceFrequency> {

	public static final Type TYPE = new TypeToken<RecurrenceFrequency>() {}.getType();

	@Override
	protected RecurrenceFrequency deserialize(final String str) {
		return RecurrenceFrequency.fromString(str);
	}

	/**
	 * The fallback constant given to the base here is DAILY.
	 */
	@Override
	protected RecurrenceFrequency getUnknownValue() {
		return RecurrenceFrequency.DAILY;
	}
}
