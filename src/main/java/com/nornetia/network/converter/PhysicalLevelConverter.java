/*
 * Converts JSON strings into PhysicalLevel values by plugging the enum's fromString lookup into
 * the generic EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.PhysicalLevel;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PhysicalLevelConverter extends EnumConverter<PhysicalLevel> {

	public static final Type TYPE = new TypeToken<PhysicalLevel>() {}.getType();

	@Override
	protected PhysicalLevel deserialize(final String str) {
		return PhysicalLevel.fromString(str);
	}

	/**
	 * INTERMEDIATE is the fallback constant given to the base through this hook.
	 */
	@Override
	protected PhysicalLevel getUnknownValue() {
		return PhysicalLevel.INTERMEDIATE;
	}
}
