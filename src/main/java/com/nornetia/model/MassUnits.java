/*
 * Describes mass units for display and parsing, with kilograms as the only unit. A lazily set
 * static current unit drives every conversion: getCurrentMassUnit fills it on first use through
 * refreshCurrentMassUnit, and the static helpers branch on it. Numbers are formatted with the
 * one-decimal MASS_PATTERN and labels come from the application's resources, so these methods need
 * the application instance.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public enum MassUnits {

    @SerializedName("kilograms")          KILOGRAMS(0, "kilograms");


    // Constants
    public final static String MASS_PATTERN = "###0.#";

    private final static String TAG = LogUtils.makeLogTag(MassUnits.class);
    // Current mass unit
    private static MassUnits sCurrentMassUnit;
    public static final int sDEFAULT = 0;

    /**
     * @return the current mass unit
     */
    public static MassUnits getCurrentMassUnit() {
        // Lazy initialization: the field stays null until refreshCurrentMassUnit runs, so callers
        // should go through this getter rather than read the field.
        if (sCurrentMassUnit == null) {
            refreshCurrentMassUnit();
        }
        return sCurrentMassUnit;
    }

    /**
     * Refresh the current mass unit (always kilograms)
     */
    public static void refreshCurrentMassUnit() {
        sCurrentMassUnit = KILOGRAMS;
    }

    private final int mValue;
    private final String mDefaultStringValue;

    private MassUnits(int value, String stringValue) {
        this.mValue = value;
        this.mDefaultStringValue = stringValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public String toString() {
        // Uses the unit's code as an index into a resource array; KILOGRAMS with code 0 takes the
        // first entry, and a code past the end of the array yields null.
        String[] names = MyApplication.getInstance().getResources().getStringArray(R.array.metrics_global_weight_setting);
        if (getValue() < names.length) {
            return names[getValue()];
        }
        return null;
    }

    public String toAbbrString() {

        String ret;
        switch (this) {
        // The default label shares the kilogram branch, so any unit falls back to the kg
        // abbreviation.
        default:
        case KILOGRAMS:
            ret = MyApplication.getInstance().getResources().getString(R.string.metrics_mass_abbr_kg);
            break;
        }

        return ret;
    }

    // ========= Methods =========

    public static int[] toArray() {
        MassUnits[] list = MassUnits.values();
        int[] ret = new int[list.length];

        for (int i = 0; i < list.length; i++) {
            ret[i] = list[i].getValue();
        }
        return ret;
    }

    public static MassUnits fromInteger(int value) {
        MassUnits[] list = MassUnits.values();
        for (MassUnits current : list) {
            if (current.getValue() == value)
                return current;
        }
        return null;
    }

    public static MassUnits fromString(String value) {
        MassUnits[] list = MassUnits.values();
        for (MassUnits current : list) {
            if (current.getDefaultStringValue().equals(value))
                return current;
        }
        return null;
    }

    /**
     * Convert float to string using simple units
     */
    public static String toString(float value, boolean abbr) {
        // Goes through the String overload so both paths share the same formatting and error
        // handling.
        return toString(Float.toString(value), abbr);
    }

    /**
     * Convert string in kg to the appropriate unit
     */
    public static String toString(String value, boolean abbr) {
        StringBuilder ret = new StringBuilder();

        try {
            // A null or empty value skips formatting and returns an empty string.
            if (!TextUtils.isEmpty(value)) {
                switch (getCurrentMassUnit()) {
                default:
                case KILOGRAMS:
                    // MASS_PATTERN keeps at most one decimal and drops a zero fraction, so 70.0
                    // prints as "70" and 72.5 as "72.5"; with abbr a space and the kg abbreviation
                    // follow.
                    ret.append(new DecimalFormat(MASS_PATTERN).format(HelpUtils.toFloat(value)));
                    if (abbr) {
                        ret.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_mass_abbr_kg));
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed; if formatting succeeded before the failure, the
            // caller still gets the number already appended, otherwise an empty string.
            LogUtils.LOGE(TAG, "Mass unit to string failed; [massUnits=" + getCurrentMassUnit().getDefaultStringValue() + " [value=" + value + "]");
        }

        return ret.toString();
    }

    /**
     * Formats a kilogram value in the current unit; any unit other than kilograms gives null.
     */
    private static String kgTo(float value) {

        switch (getCurrentMassUnit()) {
            case KILOGRAMS:
                return new DecimalFormat(MASS_PATTERN).format(value);
            default:
                return null;
        }
    }

    /**
     * Parses the text as kilograms; on failure the error is logged and 0 is returned, so a result
     * of 0 cannot be told apart from bad input.
     */
    public static float toKg(String value, boolean abbr) {
        float ret = 0;

        try {
            switch (getCurrentMassUnit()) {
            default:
            case KILOGRAMS:
                ret = HelpUtils.toFloat(value);
                break;
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Mass unit toKg() failed; [massUnits=" + getCurrentMassUnit().getDefaultStringValue() + " [value=" + value + "]");
        }

        return ret;
    }

    /**
     * Same parse-or-zero behaviour as toKg.
     */
    public static float toFloat(String value) {
        float ret = 0;

        try {
            switch (getCurrentMassUnit()) {
            default:
            case KILOGRAMS:
                ret = HelpUtils.toFloat(value);
                break;
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Mass unit toFloat() failed; [massUnits=" + getCurrentMassUnit().getDefaultStringValue() + " [value=" + value + "]");
        }

        return ret;
    }
}
