/*
 * Club account tiers, each with a fixed number and string code. Gson maps the three named tiers by
 * their JSON names, and UNKNOWN has no JSON name. Lookups go from a number or a string back to the
 * constant.
 */
package com.nornetia.model.club;

import com.google.gson.annotations.SerializedName;

public enum ClubAccountType {

    @SerializedName("free")
    FREE(0, "free"),

    @SerializedName("plus")
    PLUS(1, "plus"),

    @SerializedName("privilege")
    PRIVILEGE(2, "privilege"),

    UNKNOWN(Integer.MAX_VALUE, "");

    //----------------------------------------------------------------------------------------------

    private final int mValue;
    private final String mDefaultStringValue;

    /**
     * Numbers are given explicitly, so reordering the constants does not change getValue.
     */
    ClubAccountType(int i, String s) {
        mValue = i;
        mDefaultStringValue = s;
    }

    //----------------------------------------------------------------------------------------------

    public int getValue() {
        return mValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    //----------------------------------------------------------------------------------------------

    public static ClubAccountType fromInteger(final int i) {

        // Returns null when no constant carries the number.
        for (ClubAccountType s : ClubAccountType.values()) {
            if (s.getValue() == i) {
                return s;
            }
        }

        return null;
    }

    public static ClubAccountType fromString(final String s) {

        // Matches the exact, case-sensitive code; null or an unmatched string yields null.
        for (ClubAccountType t : ClubAccountType.values()) {
            if (t.getDefaultStringValue().equals(s)) {
                return t;
            }
        }

        return null;
    }

    //----------------------------------------------------------------------------------------------

}
