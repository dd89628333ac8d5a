package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Who a piece of content is shared with; the JSON form is the serialized name.
 */
public enum ContentShareType {
    @SerializedName(value = "custom") CUSTOM(0, "custom"),
    @SerializedName(value = "all") ALL(1, "all")
    ;

    private final int mValue;
    private final String mDefaultStringValue;

    ContentShareType(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @param position the value returned by getValue()
     * @return the ContentShareType or {@code null} if not found
     */
    public static ContentShareType fromInteger(int position) {
        // A value with no matching type returns null.
        for (ContentShareType shareType : ContentShareType.values()) {
            if (shareType.getValue() == position) return shareType;
        }
        return null;
    }

    /**
     * @param defaultStringValue the string value of the share type
     * @return the ContentShareType or {@code null} if not found
     */
    public static ContentShareType fromString(String defaultStringValue) {
        for (ContentShareType shareType : ContentShareType.values()) {
            // The match is exact and case sensitive, so "ALL" does not match; a null argument
            // returns null rather than throwing, because equals is called on the stored value.
            if (shareType.getDefaultStringValue().equals(defaultStringValue)) return shareType;
        }
        return null;
    }
}
