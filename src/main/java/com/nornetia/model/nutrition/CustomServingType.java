/*
 * Defines the two unit kinds for a custom serving, each with a fixed int code and localized full
 * and abbreviated labels read from app resources through MyApplication. fromStringUnit matches
 * text against the current abbreviations, and fromInteger matches codes. The list helpers walk
 * values() in declaration order, so index i in toStringArray and in getValues describes the same
 * type.
 */
package com.nornetia.model.nutrition;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

public enum CustomServingType {
    GRAM(0),
    MILLILITER(1);

    private final int mValue;

    CustomServingType(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }

    /**
     * Null or empty input yields GRAM, and so does any text that is not exactly one of the two
     * abbreviations. For example, passing MILLILITER.toAbbrString() returns MILLILITER, while a
     * differently cased spelling falls back to GRAM.
     */
    public static CustomServingType fromStringUnit(String fromStringType) {
        if (TextUtils.isEmpty(fromStringType)) {
            return GRAM; //default
        }
        if (fromStringType.equals(CustomServingType.GRAM.toAbbrString())) {
            return CustomServingType.GRAM;
        } else if (fromStringType.equals(CustomServingType.MILLILITER.toAbbrString())) {
            return CustomServingType.MILLILITER;
        } else {
            return CustomServingType.GRAM; //default
        }
    }

    /**
     * Needs MyApplication.getInstance() to be available, as toAbbrString does.
     */
    public String toString() {
        switch (this) {
            case GRAM:
                return MyApplication.getInstance().getString(R.string.serving_gram);
            case MILLILITER:
                return MyApplication.getInstance().getString(R.string.serving_milliliter);
            default:
                return "";
        }
    }

    public String toAbbrString() {
        switch (this) {
            case GRAM:
                return MyApplication.getInstance().getString(R.string.metrics_weight_abbr_g);
            case MILLILITER:
                return MyApplication.getInstance().getString(R.string.metrics_volume_abbr_ml);
            default:
                return "";
        }
    }

    /**
     * Returns null for a code with no matching type, for example 2, so callers must handle null.
     */
    public static CustomServingType fromInteger(int fromInteger) {
        for (CustomServingType type : values()) {
            if (type.getValue() == fromInteger) {
                return type;
            }
        }
        return null;
    }

    public static ArrayList<String> toStringArray() {
        ArrayList<String> servingTypes = new ArrayList<>();
        for (CustomServingType type : CustomServingType.values()) {
            servingTypes.add(type.toString());
        }
        return servingTypes;
    }

    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> valuesList = new ArrayList<>();
        for (CustomServingType type : CustomServingType.values()) {
            valuesList.add(type.getValue());
        }
        return valuesList;
    }
}
