/*
 * Converts tension type categories between integer codes, the strings Gson reads and writes, and
 * localized labels. The lookups scan values() in declaration order and return null when nothing
 * matches. ALL, code 255, is the default value and is left out of the list helpers, except
 * sortByIndex, which puts it first. The labels need the application instance and follow the
 * current locale.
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

public enum TensionType implements BaseEnum {
    /**
     * The constant is STRETCHING but its JSON and default string is "stretch", so
     * fromString("stretching") returns null.
     */
    @SerializedName("stretch")
    STRETCHING(0, "stretch"),
    @SerializedName("contraction")
    CONTRACTION(1, "contraction"),
    @SerializedName("neutral")
    NEUTRAL(2, "neutral"),
    @SerializedName("iso")
    ISO(3, "iso"),
    /**
     * With no SerializedName, Gson maps this constant by its name ALL.
     */
    ALL(0xff, "all");

    private final int mValue;
    private final String mDefaultStringValue;

    TensionType(int value, String stringValue) {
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
     * Gives -1 whatever the gender.
     */
    @Override
    public int getImageResId(Gender gender) {
        return -1;
    }
    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * The switch covers every constant, so each one gets its own resource string, resolved on each
     * call.
     */
    @Override
    public String toString() {
        Resources res = MyApplication.getInstance().getResources();
        switch (this) {
            case STRETCHING:
                return res.getString(R.string.tension_type_stretching);
            case CONTRACTION:
                return res.getString(R.string.tension_type_contraction);
            case NEUTRAL:
                return res.getString(R.string.tension_type_neutral);
            case ISO:
                return res.getString(R.string.tension_type_iso);
            case ALL:
                return res.getString(R.string.tension_type_all);
            default:
                return res.getString(R.string.error);
        }
    }

    /**
     * For example, 3 gives ISO, 255 gives ALL and 4 gives null.
     */
    public static TensionType fromInteger(int value) {
        for(TensionType type : TensionType.values()) {
            if(type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    public static ArrayList<String> toStringArray() {
        ArrayList<String> result = new ArrayList<>();
        for(TensionType type : TensionType.values()) {
            if(type != ALL) {
                result.add(type.toString());
            }
        }
        return result;
    }

    /**
     * ALL is skipped, giving [0, 1, 2, 3].
     */
    public static ArrayList<Integer> getValues() {
        ArrayList<Integer> result = new ArrayList<>();
        for(TensionType type : TensionType.values()) {
            if(type != ALL) {
                result.add(type.getValue());
            }
        }
        return result;
    }

    public static TensionType fromString(String source) {
        for(TensionType type : TensionType.values()) {
            if(type.getDefaultStringValue().equals(source)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Locale-dependent: this matches only the label in the current language.
     */
    public static TensionType fromStringTranslation(String source) {
        for(TensionType type : TensionType.values()) {
            if(type.toString().equals(source)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns [ALL, STRETCHING, CONTRACTION, NEUTRAL, ISO]: the other constants in declaration
     * order, with ALL inserted at the front.
     */
    public static List<TensionType> sortByIndex() {
        TensionType[] generations = values();
        List<TensionType> handledValues = new ArrayList<>();
        for(TensionType value : generations) {
            if(value != ALL) {
                handledValues.add(value);
            }
        }
        handledValues.add(0, ALL);
        return handledValues;
    }
}
