/*
 * States of a request to join a club, pending or confirmed, with explicit numbers that
 * ClubAttachmentStateData writes to parcels.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

public enum ClubMembership {

    /**
     * Отправлена заявка.
     */
    @SerializedName("pending")
    PENDING(0),

    /**
     * Подтверждено.
     */
    @SerializedName("success")
    SUCCESS(1);

    private final int mValue;

    ClubMembership(int i) {
        mValue = i;
    }

    public int getValue() {
        return mValue;
    }

    public static ClubMembership fromInteger(final int i) {

        // Returns null for numbers other than 0 and 1.
        for (ClubMembership s : ClubMembership.values()) {
            if (s.getValue() == i) {
                return s;
            }
        }

        return null;
    }

}
