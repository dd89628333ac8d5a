/*
 * Club kinds for Gson, with COACH as the only one.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

public enum ClubType {

    @SerializedName("coach")
    COACH;

    public static ClubType fromInteger(final int i) {

        // Only 0 maps to COACH; any other number gives null.
        for (ClubType s : ClubType.values()) {
            if (s.ordinal() == i) {
                return s;
            }
        }

        return null;
    }

}
