package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * The links to the terms of use and the privacy policy of the service.
 */
public class Policies {

    /**
     * Null when the answer lacks the key, as Gson leaves missing fields.
     */
    @SerializedName("terms_url")
    public String termsUrl;

    @SerializedName("privacy_url")
    public String privacyUrl;
}
