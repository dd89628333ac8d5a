/*
 * Declares a QR-code data lookup whose result or exception arrives through a listener; API_BASE is
 * an implicitly static final constant holding the Google Places API base URL.
 */
package com.nornetia.network;

public interface RestApiAccuniq extends RestApiBase {

	public String API_BASE = "https://maps.googleapis.com/maps/api/place";

	/********************
	 * REQUEST LISTENER *
	 ********************/

	public interface OnGetDataFromQRCodeListener {

		// SUCCESS
		public void onResult(String data);

		// FAILURE
		public void onFailure(Exception exception);

	}

	/**********************
	 * GET DATA FROM QRCODE *
	 **********************/

	public Object getDataFromQRCode(final OnGetDataFromQRCodeListener listener, final String url);

}
