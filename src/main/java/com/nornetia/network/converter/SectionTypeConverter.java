/*
 * Reads SectionType values from JSON by supplying the enum's fromString lookup and a fallback to
 * the EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.generic.SectionType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SectionTypeConverter extends EnumConverter<SectionType> {

	public static final Type TYPE = new TypeToken<SectionType>() {}.getType();

	@Override
	protected SectionType deserialize(final String str) {
		return SectionType.fromString(str);
	}

	/**
	 * The fallback returned to the base is LARGE_PANORAMA.
	 */
	@Override
	protected SectionType getUnknownValue() {
		return SectionType.LARGE_PANORAMA;
	}
}
