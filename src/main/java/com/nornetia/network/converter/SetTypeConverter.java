/*
 * Converts JSON strings into SetType values by plugging the enum's fromString lookup into the
 * EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.training.SetType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SetTypeConverter extends EnumConverter<SetType> {

	public static final Type TYPE = new TypeToken<SetType>() {}.getType();

	@Override
	protected SetType deserialize(final String str) {
		return SetType.fromString(str);
	}

	/**
	 * The fallback constant handed to the base is UNKNOWN.
	 */
	@Override
	protected SetType getUnknownValue() {
		return SetType.UNKNOWN;
	}
}
