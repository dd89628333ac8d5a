/*
 * Names action values as string constants. The interface declares no methods, so its members are
 * implicitly public static final and are read as MoreAction.SETTINGS and so on.
 */
package com.nornetia.model.setup;

public interface MoreAction {

	String BOOKING = "booking";
	String CALENDAR = "calendar";
	String CLUBS = "clubs";
	String COACHES = "coaches";
	String CUSTOMERS = "customers";
	String EXTERNAL_LINK = "external_link";
	String INTERNAL_LINK = "internal_link";
	String NOTES = "notes";
	String PREMIUM = "premium";
	String RANKING = "ranking";
	String SETTINGS = "settings";
	String STATS = "stats";
	String TEMP1 = "temp1";
	String TEMP2 = "temp2";
	String TEMP3 = "temp3";
	String TEMP4 = "temp4";
	
}
