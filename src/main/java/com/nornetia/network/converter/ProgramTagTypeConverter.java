/*
 * Maps JSON strings to ProgramTagType by handing the enum's fromString lookup and a fallback
 * constant to the EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.program.ProgramTagType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ProgramTagTypeConverter extends EnumConverter<ProgramTagType> {

	public static final Type TYPE = new TypeToken<ProgramTagType>() {}.getType();

	@Override
	protected ProgramTagType deserialize(final String str) {
		return ProgramTagType.fromString(str);
	}

	/**
	 * The fallback supplied to the base is UNKNOWN.
	 */
	@Override
	protected ProgramTagType getUnknownValue() {
		return ProgramTagType.UNKNOWN;
	}
}
