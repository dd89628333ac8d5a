package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the signup, login and token confirmation calls: the logged user with the access token
 * of the session.
 */
public class UserConnectionResult extends User {

    /**
     * The token arrives in the same JSON object as the user fields.
     */
    @SerializedName("access_token")
    public String accessToken;
}
