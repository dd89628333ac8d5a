/*
 * Defines the two repeat frequencies. Each has an integer code used in Parcels, a lowercase string
 * equal to its JSON name, and localized plural labels. fromInteger and fromString resolve codes
 * and strings back to constants and return null when nothing matches. toStringArray and getValues
 * build lists in declaration order, so a frequency can be picked by position.
 */
package com.nornetia.model;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public enum RecurrenceFrequency implements BaseEnum {

    @SerializedName("daily")
    DAILY(0, "daily"),
    @SerializedName("weekly") WEEKLY(1, "weekly");

    private final int mValue;
    private final String mDefaultStringValue;

    RecurrenceFrequency(int pValue, String pDefaultStringValue) {
        mValue = pValue;
        mDefaultStringValue = pDefaultStringValue;
    }

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return false;
    }

    /**
     * Returns isAllValue, which is always false here.
     */
    @Override
    public boolean isDefaultValue() {
        return isAllValue();
    }

    @Override
    public int getImageResId(Gender pGender) {
        return -1;
    }

    @Override
    public String toString() {
        return toString(1);
    }

    /**
     * Chooses the weeks or days plural resource for pQuantity, so a quantity of 1 and a quantity
     * of 3 can yield different labels. No current constant reaches the trailing empty string.
     */
    public String toString(int pQuantity) {
        switch (this) {
            case WEEKLY:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_weeks, pQuantity);
            case DAILY:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_days, pQuantity);
        }
        return "";
    }

    public static RecurrenceFrequency fromInteger(int pValue) {
        for (RecurrenceFrequency val : RecurrenceFrequency.values()) {
            if (val.getValue() == pValue) {
                return val;
            }
        }
        return null;
    }

    public static RecurrenceFrequency fromString(String pValue) {
        for (RecurrenceFrequency val : RecurrenceFrequency.values()) {
            if (val.getDefaultStringValue().equals(pValue)) {
                return val;
            }
        }
        return null;
    }

    /**
     * Both lists follow values() order, DAILY then WEEKLY, so index i in one list matches index i
     * in the other.
     */
    public static ArrayList<String> toStringArray(int pQuantity) {
        ArrayList<String> results = new ArrayList<>();
        for (RecurrenceFrequency gymrat : values()) {
            results.add(gymrat.toString(pQuantity));
        }
        return results;
    }

    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> results = new ArrayList<>();
        for (RecurrenceFrequency gymrat : values()) {
            results.add(gymrat.getValue());
        }
        return results;
    }
}
