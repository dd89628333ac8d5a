/*
 * Reads VolumeUnits values from JSON by giving the EnumConverter base the enum's fromString lookup
 * and a fallback constant.
 */
package com.nornetia.network.converter;

import com.nornetia.model.VolumeUnits;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class VolumeUnitsConverter extends EnumConverter<VolumeUnits> {

	public static final Type TYPE = new TypeToken<VolumeUnits>() {}.getType();

	@Override
	protected VolumeUnits deserialize(final String str) {
		return VolumeUnits.fromString(str);
	}

	/**
	 * The fallback supplied to the base is LITERS.
	 */
	@Override
	protected VolumeUnits getUnknownValue() {
		return VolumeUnits.LITERS;
	}
}
