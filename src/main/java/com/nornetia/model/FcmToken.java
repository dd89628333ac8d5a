/*
 * Wraps a single token string that Gson serializes under the key token.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public class FcmToken {

    @SerializedName("token")
    private String token;

    public FcmToken(String token) {
        this.token = token;
    }
}
