/*
 * Booking visibility, private or public, with fixed numbers 0 and 1.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

public enum ClubBooking {

    @SerializedName("private")
    PRIVATE(0),

    @SerializedName("public")
    PUBLIC(1);

    private final int mValue;

    ClubBooking(int i) {
        mValue = i;
    }

    public int getValue() {
        return mValue;
    }

    public static ClubBooking fromInteger(final int i) {

        // Returns null for any number other than 0 or 1.
        for (ClubBooking s : ClubBooking.values()) {
            if (s.getValue() == i) {
                return s;
            }
        }

        return null;
    }

}
