/*
 * Request body with one email field, sent under the JSON key email.
 */
package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

public class SetEmailRequestParams {

	@SerializedName("email")
	public String email;

}
