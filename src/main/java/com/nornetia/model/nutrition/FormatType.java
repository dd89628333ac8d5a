/*
 * Has two formats, named "1" and "2" in JSON. fromInteger matches by ordinal, so fromInteger(1)
 * returns ONLY_QUANTITY and fromInteger(2) returns null.
 */
package com.nornetia.model.nutrition;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public enum FormatType {

    @SerializedName(value = "1")
    ONLY_NAME,

    @SerializedName(value = "2")
    ONLY_QUANTITY;

    public static FormatType fromInteger(final int x) {
        for (FormatType type : FormatType.values()) {
            if (type.ordinal() == x) {
                return type;
            }
        }
        return null;
    }
}
