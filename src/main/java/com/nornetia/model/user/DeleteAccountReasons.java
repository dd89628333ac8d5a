package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the account deletion call: why the user leaves.
 */
public class DeleteAccountReasons {

    /**
     * Free text sent as is. When it is null, Gson leaves it out of the body.
     */
    @SerializedName("reasons")
    public String reasons;
}
