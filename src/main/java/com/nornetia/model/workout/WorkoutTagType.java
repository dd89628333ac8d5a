/*
 * Lists the kinds of workout tag, each with an int value used in Parcels and a string value. It
 * also maps each kind to its tag colors from resources. Only UNKNOWN exists, and both color
 * methods return the default tag colors through a default-only switch.
 */
package com.nornetia.model.workout;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

public enum WorkoutTagType {

    UNKNOWN(0, ""),;

    private final int mValue;

    private final String mDefaultStringValue;

    public int getTagBackgroundColor(Context context) {
        switch (this) {
            default:
                return ContextCompat.getColor(context, R.color.default_background_tag);
        }
    }

    public int getTagTextColor(Context context) {
        switch (this) {
            default:
                return ContextCompat.getColor(context, R.color.default_text_tag);
        }
    }

    WorkoutTagType(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Scans every constant and returns null when none matches. For example, 0 gives UNKNOWN while
     * any other integer gives null, so callers need a null fallback.
     */
    public static WorkoutTagType fromInteger(int value) {
        for (WorkoutTagType tagType : values()) {
            if (tagType.getValue() == value) {
                return tagType;
            }
        }
        return null;
    }

    /**
     * Also returns null when nothing matches, and it calls equals on the constant's string, so a
     * null argument gives null rather than an error.
     */
    public static WorkoutTagType fromString(String value) {
        for (WorkoutTagType workoutTag : values()) {
            if (workoutTag.getDefaultStringValue().equals(value)) {
                return workoutTag;
            }
        }
        return null;
    }
}
