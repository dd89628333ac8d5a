/*
 * Business state of a club as Gson reads it from JSON, with an integer form for parcels.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

/**
 * Business status.
 */

public enum BusinessStatus {

    /**
     * Business is operational.
     */
    @SerializedName("operational")
    OPERATIONAL,

    /**
     * Business is temporarily closed.
     */
    @SerializedName("close_temporarily")
    CLOSE_TEMPORARILY,

    /**
     * Business is closed permanently.
     */
    @SerializedName("close_permanently")
    CLOSE_PERMANENTLY;

    /**
     * The number is the ordinal, so reordering the constants changes how parcelled values are read
     * back.
     */
    public int getValue() {
        return this.ordinal();
    }

    /**
     * Returns null for any number with no matching ordinal.
     */
    public static BusinessStatus fromInteger(int i) {
        for (BusinessStatus s : BusinessStatus.values()) {
            if (s.ordinal() == i) {
                return s;
            }
        }

        return null;
    }

}
