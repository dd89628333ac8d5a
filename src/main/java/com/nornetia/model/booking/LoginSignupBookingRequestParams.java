/*
 * Gson request body carrying an email and a password for login or signup.
 */
package com.nornetia.model.booking;

import com.google.gson.annotations.SerializedName;

public class LoginSignupBookingRequestParams {

    @SerializedName("email")
    public String email;

    @SerializedName("password")
    public String password;
}
