/*
 * Names two chart types that Gson serializes as line and bar, with lookups by ordinal or by that
 * wire string.
 */
package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

public enum GraphType {

    @SerializedName("line")
    LINE("line"),

    @SerializedName("bar")
    BAR("bar");

    private String mDefaultStringValue;

    GraphType(String defaultStringValue) {
        mDefaultStringValue = defaultStringValue;
    }

    /**
     * Matches on ordinal, so 0 is LINE and 1 is BAR and other values return null; reordering the
     * constants changes what stored integers mean.
     */
    public static GraphType fromInteger(int graphType) {
        for (GraphType value : values()) {
            if (value.ordinal() == graphType) {
                return value;
            }
        }
        return null;
    }

    public static GraphType fromString(String string) {
        for (GraphType value : values()) {
            if (value.mDefaultStringValue.equals(string)) {
                return value;
            }
        }
        return null;
    }

}
