package com.nornetia.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * State of the attachment between a user and a coach, as ClubMembership is for clubs.
 */
public enum CoachMembership {

    /**
     * Gson reads this enum from the strings "pending" and "success", not from the number.
     */
    @SerializedName("pending")
    PENDING(0),

    @SerializedName("success")
    SUCCESS(1);

    /**
     * Explicit number that UserPreview writes into parcels. It is independent of declaration
     * order.
     */
    private final int mValue;

    CoachMembership(int i) {
        mValue = i;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Looks up by explicit value: 0 is PENDING, 1 is SUCCESS; anything else gives null.
     */
    public static CoachMembership fromInteger(final int i) {
        for (CoachMembership s : CoachMembership.values()) {
            if (s.getValue() == i) {
                return s;
            }
        }
        return null;
    }
}
