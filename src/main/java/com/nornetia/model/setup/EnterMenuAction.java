/*
 * Groups action names as interface constants, which Java makes public static final Strings.
 */
package com.nornetia.model.setup;

public interface EnterMenuAction {

	String BODY_DATA = "body_data";
	String BOOKING = "booking";
	String DIETETIC_DIARY = "dietetic_diary";
	String EXPAND = "/expand";
	String POST = "post";
	String PRODUCT = "product";
	String TRAINING_DIARY = "training_diary";
	
}
