/*
 * Reads a Permission from JSON through the shared EnumConverter base, supplying only the string
 * lookup and a fallback value.
 */
package com.nornetia.network.converter;

import com.nornetia.model.Permission;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PermissionConverter extends EnumConverter<Permission> {

	public static final Type TYPE = new TypeToken<Permission>() {}.getType();

	@Override
	protected Permission deserialize(final String str) {
		return Permission.fromString(str);
	}

	/**
	 * The fallback handed to the base here is COACH.
	 */
	@Override
	protected Permission getUnknownValue() {
		return Permission.COACH;
	}
}
