/*
 * Converts JSON strings into UserAccountType values by handing the enum's fromString lookup and a
 * fallback to the EnumConverter base.
 */
package com.nornetia.network.converter;

import com.nornetia.model.user.UserAccountType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserAccountTypeConverter extends EnumConverter<UserAccountType> {

	public static final Type TYPE = new TypeToken<UserAccountType>() {}.getType();

	@Override
	protected UserAccountType deserialize(final String str) {
		return UserAccountType.fromString(str);
	}

	/**
	 * The fallback returned to the base here is UNKNOWN.
	 */
	@Override
	protected UserAccountType getUnknownValue() {
		return UserAccountType.UNKNOWN;
	}
}
