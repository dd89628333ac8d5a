/*
 * Reads TimerState values from JSON by giving the EnumConverter base the enum's fromString lookup
 * and a fallback.
 */
package com.nornetia.network.converter;

import com.nornetia.model.TimerState;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class TimerStateConverter extends EnumConverter<TimerState> {

	public static final Type TYPE = new TypeToken<TimerState>() {}.getType();

	@Override
	protected TimerState deserialize(final String str) {
		return TimerState.fromString(str);
	}

	/**
	 * The fallback returned to the base here is IDLE.
	 */
	@Override
	protected TimerState getUnknownValue() {
		return TimerState.IDLE;
	}
}
