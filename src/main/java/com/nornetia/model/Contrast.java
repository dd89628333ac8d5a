package com.nornetia.model;

import com.google.gson.annotations.SerializedName;

/**
 * Light or dark variant; only the serialized name ties it to JSON.
 */
public enum Contrast {
    @SerializedName(value = "light") LIGHT,
    @SerializedName(value = "dark") DARK,
    ;

    /**
     * @param position the value returned by ordinal()
     * @return the Contrast or {@code null} if not found
     */
    public static Contrast fromInteger(int position) {
        // Only 0 and 1 map to a value; any other number returns null.
        for (Contrast contrast : Contrast.values()) {
            if (contrast.ordinal() == position) return contrast;
        }
        return null;
    }
}
