/*
 * Enumerates program tag types, each with an integer value for parcelling and a default string,
 * and maps them to colors. Only UNKNOWN exists, so every tag gets the default background and text
 * colors.
 */
package com.nornetia.model.program;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

public enum ProgramTagType {
    UNKNOWN(0, "");

    private final int mValue;
    private final String mDefaultStringValue;

    public int getTagBackgroundColor(final Context context) {

        int colorResourceId;

        switch (this) {
            default:
                colorResourceId = R.color.default_background_tag;
        }

        return ContextCompat.getColor(context, colorResourceId);
    }

    public int getTagTextColor(final Context context) {

        return ContextCompat.getColor(context, R.color.default_text_tag);

    }
    ProgramTagType(final int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }
    private String getDefaultStringValue() { return mDefaultStringValue; }

    /**
     * Searches values() in order and returns null rather than UNKNOWN when nothing matches. For
     * example, fromInteger(0) gives UNKNOWN, but fromInteger(5) gives null.
     */
    public static ProgramTagType fromInteger(final int value) {
        for (final ProgramTagType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
    /**
     * Also returns null when nothing matches, including for a null argument.
     */
    public static ProgramTagType fromString(final String value) {
        for (final ProgramTagType type : values()) {
            if (type.getDefaultStringValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
