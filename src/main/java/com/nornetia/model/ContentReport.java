/*
 * Wraps one report reason, set once and serialized by Gson as "reason".
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public class ContentReport {

    @SerializedName("reason")
    private final ContentReportReason reason;

    public ContentReport(final ContentReportReason reason) {
        this.reason = reason;
    }
}
