/*
 * Reads ProductType values from JSON by giving the EnumConverter base the enum's fromString lookup
 * and a fallback constant.
 */
package com.nornetia.network.converter;

import com.nornetia.model.product.ProductType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class ProductTypeConverter extends EnumConverter<ProductType> {

	public static final Type TYPE = new TypeToken<ProductType>() {}.getType();

	@Override
	protected ProductType deserialize(final String str) {
		return ProductType.fromString(str);
	}

	/**
	 * The fallback returned for the base is PRODUCT.
	 */
	@Override
	protected ProductType getUnknownValue() {
		return ProductType.PRODUCT;
	}
}
