/*
 * Lists the section kinds a generic list can carry. Each constant holds its JSON name twice: once
 * in @SerializedName for Gson, and once as the string that fromString matches. fromString scans
 * the constants in declaration order and returns null when nothing matches, so callers must handle
 * null.
 */
package com.nornetia.model.generic;

import com.google.gson.annotations.SerializedName;

/**
 * How a section of a generic list is shown and what its "see all" button opens.
 */
public enum SectionType {
    @SerializedName("large_panorama") LARGE_PANORAMA("large_panorama"),
    @SerializedName("ads") ADS("ads"),
    @SerializedName("clubs") CLUBS("clubs"),
    @SerializedName("coaches") COACHES("coaches"),
    @SerializedName("connectors") CONNECTORS("connectors"),
    @SerializedName("notes") NOTES("notes"),
    @SerializedName("partner_offers") PARTNER_OFFERS("partner_offers"),
    @SerializedName("recent_activities") RECENT_ACTIVITIES("recent_activities"),
    @SerializedName("teams") TEAMS("teams"),
    @SerializedName("tips_panorama") TIPS_PANORAMA("tips_panorama"),
    @SerializedName("tips_square") TIPS_SQUARE("tips_square"),
    @SerializedName("user_data") USER_DATA("user_data"),
    @SerializedName("user_health") USER_HEALTH("user_health"),
    @SerializedName("user_range_activities") USER_RANGE_ACTIVITIES("user_range_activities");

    private final String mDefaultStringValue;

    SectionType(String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @return the section type or {@code null} if not found
     */
    public static SectionType fromString(String defaultStringValue) {
        for (SectionType type : SectionType.values()) {
            // The match is case-sensitive, so "Ads" does not match ADS, and a null argument
            // matches nothing and yields null.
            if (type.getDefaultStringValue().equals(defaultStringValue)) return type;
        }
        return null;
    }
}
