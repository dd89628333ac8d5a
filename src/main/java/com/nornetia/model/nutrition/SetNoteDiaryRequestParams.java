package com.nornetia.model.nutrition;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the call marking a diary note as consumed ("1") or not ("0").
 */
public class SetNoteDiaryRequestParams {

    /**
     * A string rather than a boolean, so Gson sends "1" or "0" exactly as set.
     */
    @SerializedName("is_consumed")
    public String isConsumed;
}
