package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for reporting a user; Gson sends only the reason.
 */
public class UserContentReport {

    /**
     * There is no getter. Gson reads the field by reflection to build the body.
     */
    @SerializedName("reason")
    private final UserContentReportReason reason;

    public UserContentReport(final UserContentReportReason reason) {
        this.reason = reason;
    }
}
