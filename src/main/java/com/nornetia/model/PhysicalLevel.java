/*
 * Maps each physical level to a fixed number, the JSON name Gson uses and a localised label.
 * Lookups go from number, string or list row back to a level. The list helpers walk values() in
 * declaration order, so the label list from toStringArray and the number list from getValues line
 * up row by row with toPhysicalLevel.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Physical level of a user or of a content.
 */
public enum PhysicalLevel implements BaseEnum {

    /**
     * Gson reads and writes a level by these names, while getValue gives the number 0 to 3. Each
     * number equals the level's position, so a level's row and its number coincide.
     */
    @SerializedName("beginner")
    BEGINNER(0, "beginner"),

    @SerializedName("intermediate")
    INTERMEDIATE(1, "intermediate"),

    @SerializedName("advanced")
    ADVANCED(2, "advanced"),

    @SerializedName("expert")
    EXPERT(3, "expert");

    private final int mValue;
    private final String mDefaultStringValue;

    PhysicalLevel(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    @Override
    public boolean isDefaultValue() {
        // BEGINNER is the only default level; no level is an "all" value and none has an image
        // (-1).
        return this == BEGINNER;
    }

    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public String toString() {
        // Labels come from the app's string resources, so they follow the device language and need
        // the application instance. EXPERT falls through to the default branch.
        switch (this) {
            case BEGINNER:
                return MyApplication.getInstance().getResources().getString(R.string.physical_level_beginner);
            case INTERMEDIATE:
                return MyApplication.getInstance().getResources().getString(R.string.physical_level_intermediate);
            case ADVANCED:
                return MyApplication.getInstance().getResources().getString(R.string.physical_level_advanced);
            default:
                return MyApplication.getInstance().getResources().getString(R.string.physical_level_expert);
        }
    }

    /**
     * Returns null for an unknown number.
     */
    public static PhysicalLevel fromInteger(int value) {
        for (PhysicalLevel item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns null when nothing matches.
     */
    public static PhysicalLevel fromString(String value) {
        for (PhysicalLevel item : values()) {
            // The match is exact: a null value matches nothing and gives null.
            if (item.getDefaultStringValue().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The level shown at the given row of the lists built by toStringArray and getValues.
     */
    public static PhysicalLevel toPhysicalLevel(int index) {
        // The index counts from 0 in declaration order; for example 2 gives ADVANCED. An index
        // outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return values()[index];
    }

    public static ArrayList<String> toStringArray() {
        return toStringArray(false);
    }

    /**
     * Labels of all levels in declaration order, the order of getValues().
     *
     * @param upperCase whether the labels are upper-cased, as in the characteristics picker
     */
    public static ArrayList<String> toStringArray(boolean upperCase) {
        final ArrayList<String> result = new ArrayList<>();
        for (PhysicalLevel level : values()) {
            // toUpperCase uses the default locale of the device.
            result.add(upperCase ? level.toString().toUpperCase() : level.toString());
        }
        return result;
    }

    public static ArrayList<Integer> getValues() {
        final ArrayList<Integer> result = new ArrayList<>();
        for (PhysicalLevel level : values()) {
            result.add(level.getValue());
        }
        return result;
    }
}
