/*
 * Checked exception carrying only a message, visible only within this package.
 */
package com.nornetia.util.connector.signup;

@SuppressWarnings("serial")
class ResponseException extends Exception {
	public ResponseException(String message) {
		super(message);
	}
}
