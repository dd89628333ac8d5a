/*
 * Maps the JSON "type" values of a filter section to constants for Gson. It converts them to and
 * from the integers that FilterSection writes to a Parcel, and to the TagGroup select type.
 */
package com.nornetia.model.filter;

import com.nornetia.ui.widget.TagGroup;
import com.google.gson.annotations.SerializedName;

public enum FilterType {
    /**
     * Gson uses these names to read the JSON strings. The integers 0 and 1 are the Parcel form.
     */
    @SerializedName("single")
    SINGLE(0, "single"),
    @SerializedName("multiple")
    MULTI(1, "multiple");
    private final int mValue;
    private final String mDefaultStringValue;

    FilterType(int value, String stringValue) {
        mValue = value;
        mDefaultStringValue = stringValue;
    }

    public int getValue() {
        return mValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * Returns null for any unknown value, including the -1 that FilterSection writes for a null
     * type.
     */
    public static FilterType fromInteger(int value) {
        for (FilterType type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches the exact, case-sensitive string. Returns null for null or for an unknown value.
     */
    public static FilterType fromString(String value) {
        for (FilterType type : values()) {
            if (type.getDefaultStringValue().equals(value)) {
                return type;
            }
        }
        return null;
    }

    public TagGroup.Type toTagGroupType() {
        switch (this) {
            case MULTI:
                return TagGroup.Type.MULTI_SELECT;
            case SINGLE:
                return TagGroup.Type.SINGLE_SELECT;
            default:
                return TagGroup.Type.NONE;
        }
    }
}
