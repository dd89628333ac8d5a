/*
 * A Serializable base for REST API interfaces that shares a SUCCESS/ERROR result code and lat/lng
 * filter keys.
 */
package com.nornetia.network;

import java.io.Serializable;

public interface RestApiBase extends Serializable {

	/************************
	 * RESULT CODE ENUM *
	 ***********************/

	public static enum ResultCode {
		SUCCESS,
		ERROR;
	}

	public static final String FILTER_BY_LAT = "lat";
	public static final String FILTER_BY_LNG = "lng";

}
