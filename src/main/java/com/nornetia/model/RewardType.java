/*
 * Lists the reward kinds. Each pairs a lowercase name, used in JSON and by Reward's string
 * constructor, with an integer code used in Parcels and a drawable. PREMIUM and BETATEST share one
 * drawable.
 */
package com.nornetia.model;

import com.nornetia.R;
import com.google.gson.annotations.SerializedName;

public enum RewardType {
    @SerializedName("program") PROGRAM("program", 0, R.drawable.reward_program),
    @SerializedName("workout") WORKOUT("workout", 1, R.drawable.reward_workout),
    @SerializedName("premium") PREMIUM("premium", 2, R.drawable.reward_premium),
    @SerializedName("betatest") BETATEST("betatest", 3, R.drawable.reward_premium);

    private final int mValue;
    private final String mName;
    private final int mResId;

    RewardType(String pStringValue, int pIntValue, int pResId) {
        mValue = pIntValue;
        mName = pStringValue;
        mResId = pResId;
    }

    public int getValue() {
        return mValue;
    }

    public int getResId() {
        return mResId;
    }

    private String getName() {
        return mName;
    }

    /**
     * Scans the four constants in order and returns null for a code that none of them has.
     */
    public static RewardType fromInteger(int pValue) {
        for (RewardType val : RewardType.values()) {
            if (val.getValue() == pValue) {
                return val;
            }
        }
        return null;
    }

    /**
     * Compares names exactly and case-sensitively, so "Program" returns null.
     */
    public static RewardType fromString(String pValue) {
        for (RewardType val : RewardType.values()) {
            if (val.getName().equals(pValue)) {
                return val;
            }
        }
        return null;
    }

}
