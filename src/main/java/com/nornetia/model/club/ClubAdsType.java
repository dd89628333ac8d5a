/*
 * Kinds of club promotion, named for Gson by their JSON strings and numbered by ordinal in ClubAds
 * parcels.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

public enum ClubAdsType {

    /**
     * Sponsorship of a class.
     */
    @SerializedName("sponsorship_class")
    SPONSORSHIP_CLASS,

    /**
     * Sponsorship of the club.
     */
    @SerializedName("sponsorship_club")
    SPONSORSHIP_CLUB,

    /**
     * Discovery offer.
     */
    @SerializedName("discovery")
    DISCOVERY,

    /**
     * Discount offer.
     */
    @SerializedName("discount")
    DISCOUNT;

    /**
     * Returns the constant at ordinal i, or null when i is negative or past DISCOUNT's ordinal 3.
     */
    public static ClubAdsType fromInteger(final int i) {

        for (ClubAdsType s : ClubAdsType.values()) {
            if (s.ordinal() == i) {
                return s;
            }
        }

        return null;
    }

}
