/*
 * Immutable request body that Gson serializes under the four JSON keys shown. Values are stored
 * exactly as passed, with no checks, null included.
 */
package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request to contact a partner of a club.
 */
public class PartnerRequest {

    @SerializedName("firstname")
    public final String firstname;

    @SerializedName("lastname")
    public final String lastname;

    @SerializedName("email")
    public final String email;

    @SerializedName("description")
    public final String description;

    public PartnerRequest(String firstname, String lastname, String email, String description) {
        this.firstname = firstname;
        this.lastname = lastname;
        this.email = email;
        this.description = description;
    }
}
