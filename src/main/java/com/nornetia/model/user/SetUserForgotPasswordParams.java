/*
 * Request body carrying one email address under the JSON key email.
 */
package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

public class SetUserForgotPasswordParams {

	@SerializedName("email")
	public String email;
	
}
