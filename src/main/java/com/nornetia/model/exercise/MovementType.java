/*
 * Converts movement categories between integer codes, the strings Gson reads and writes, and
 * localized labels. The static lookups scan values() in declaration order and return null when
 * nothing matches. ALL, code 255, is a sentinel that counts as the default value. The list helpers
 * leave ALL out, except sortByIndex, which puts it first.
 */
package com.nornetia.model.exercise;

import android.content.res.Resources;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.BaseEnum;
import com.nornetia.model.user.Gender;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public enum MovementType implements BaseEnum {
    @SerializedName("compound")
    COMPOUND(0, "compound"),
    @SerializedName("advanced")
    ADVANCED(1, "advanced"),
    @SerializedName("isolation")
    ISOLATION(2, "isolation"),
    /**
     * ALL has no SerializedName, so Gson writes and reads it under its constant name, not "all".
     */
    ALL(0xff, "all");

    private final int mValue;
    private final String mDefaultStringValue;

    MovementType(int value, String stringValue) {
        this.mValue = value;
        this.mDefaultStringValue = stringValue;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public boolean isAllValue() {
        return mValue == ALL.getValue();
    }

    @Override
    public boolean isDefaultValue() {
        return isAllValue();
    }
    /**
     * Returns -1 for every constant; the gender argument is not read.
     */
    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }
    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * The label is looked up on each call through the application instance, so the text follows
     * the current locale.
     */
    @Override
    public String toString() {
        Resources res = MyApplication.getInstance().getResources();
        switch (this) {
            case COMPOUND:
                return res.getString(R.string.movement_compound);
            case ADVANCED:
                return res.getString(R.string.movement_advanced);
            case ISOLATION:
                return res.getString(R.string.movement_isolation);
            case ALL:
                return res.getString(R.string.movement_all);
            default:
                return res.getString(R.string.error);
        }
    }

    /**
     * Matches on the code, e.g. 1 gives ADVANCED, 255 gives ALL and 3 gives null.
     */
    public static MovementType fromInteger(int value) {
        for(MovementType type : MovementType.values()) {
            if(type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static ArrayList<String> toStringArray() {
        ArrayList<String> result = new ArrayList<>();
        for(MovementType type : MovementType.values()) {
            if(type != ALL) {
                result.add(type.toString());
            }
        }
        return result;
    }

    /**
     * Skips ALL, so the result is [0, 1, 2].
     */
    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> result = new ArrayList<>();
        for(MovementType type : MovementType.values()) {
            if(type != ALL) {
                result.add(type.getValue());
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match on the default string; null or an unknown string gives null.
     */
    public static MovementType fromString(String source) {
        for(MovementType type : MovementType.values()) {
            if(type.getDefaultStringValue().equals(source)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Compares with the localized label, so text saved under another locale does not match and
     * gives null.
     */
    public static MovementType fromStringTranslation(String source) {
        for(MovementType type : MovementType.values()) {
            if(type.toString().equals(source)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Collects the constants other than ALL in declaration order, then inserts ALL at index 0,
     * giving [ALL, COMPOUND, ADVANCED, ISOLATION].
     */
    public static List<MovementType> sortByIndex() {
        MovementType[] generations = values();
        List<MovementType> handledValues = new ArrayList<>();
        for(MovementType value : generations) {
            if(value != ALL) {
                handledValues.add(value);
            }
        }
        handledValues.add(0, ALL);
        return handledValues;
    }

}
