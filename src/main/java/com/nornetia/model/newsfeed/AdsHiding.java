/*
 * Holds one hiding reason, which Gson writes under the key "reason" using the reason's serialized
 * name.
 */
package com.nornetia.model.newsfeed;

import com.google.gson.annotations.SerializedName;

public class AdsHiding {

    @SerializedName("reason")
    private final AdsHidingReason reason;

    public AdsHiding(AdsHidingReason reason) {
        this.reason = reason;
    }

}
