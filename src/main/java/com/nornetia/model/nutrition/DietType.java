/*
 * Maps diet measures to a numeric code and a JSON string. Gson uses the annotated names, while
 * fromInteger and fromString search the constants one by one and return null when nothing matches.
 */
package com.nornetia.model.nutrition;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public enum DietType {

    @SerializedName(value = "energy")
    ENERGY(0, "energy"),

    @SerializedName(value = "macronutrients")
    MACRONUTRIENTS(1, "macronutrients"),

    @SerializedName(value = "carb")
    CARBOHYDRATES(2, "carb"),

    @SerializedName(value = "fat")
    FATS(3, "fat"),

    @SerializedName(value = "prot")
    PROTEINS(4, "prot"),

    /**
     * This constant has no SerializedName and an empty string id, so fromString("") returns
     * UNKNOWN while fromString(null) returns null.
     */
    UNKNOWN(Integer.MAX_VALUE, "");

    private final int mValue;
    private final String mDefaultStringValue;

    DietType(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * For example, fromInteger(2) returns CARBOHYDRATES, while a code with no constant, such as 5,
     * returns null rather than UNKNOWN.
     */
    public static DietType fromInteger(final int value) {
        for (DietType type : DietType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static DietType fromString(final String value) {
        for (DietType type : DietType.values()) {
            if (type.getDefaultStringValue().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
