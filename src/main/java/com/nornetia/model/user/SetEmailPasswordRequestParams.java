/*
 * Request body whose four string fields Gson writes under the snake_case keys shown, for password
 * and email changes.
 */
package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

public class SetEmailPasswordRequestParams {

	@SerializedName("password")
	public String password;

	@SerializedName("old_password")
	public String oldPassword;

	@SerializedName("new_password")
	public String newPassword;

	@SerializedName("new_email")
	public String newEmail;

}
