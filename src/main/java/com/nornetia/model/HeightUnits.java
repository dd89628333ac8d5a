/*
 * Describes two height unit systems, centimeters and feet plus inches, and converts height values
 * to and from display strings. The current unit is cached statically from Settings on first use
 * and reread only by refreshCurrentHeightUnit, and every static conversion follows that cached
 * unit. Values travel as strings in one of three forms: centimeters, total inches, or a
 * "feet;inches" pair. Which form a method expects depends on the current unit and its onlyInches
 * flag. Conversions go through inches with a fixed factor. toString and toFloat log parse failures
 * and return an empty string or 0.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public enum HeightUnits {

    @SerializedName("centimeters")
    CENTIMETERS(0, "centimeters"),

    @SerializedName("feet_inches")
    FEET_INCHES(1, "feet_inches");

    public static final int sDEFAULT = 0;

    /**
     * Null until first read. After the setting changes, refreshCurrentHeightUnit must be called or
     * conversions keep the old unit.
     */
    private static HeightUnits sCurrentHeightUnit;
    private static final String TAG = LogUtils.makeLogTag(HeightUnits.class);
    private final static String INCHES_PATTERN = "##.#";
    private final static String CENTIMETERS_PATTERN = "###.#";
    private final static String FEET_PATTERN = "0";
    private final static String INCHES_WITH_FEET_PATTERN = "#0";

    public static int MAX_INCHES_VALUE = 12;

    /**
     * Inches per centimeter; dividing by it gives centimeters, e.g. 70 in / 0.393701 is about
     * 177.8 cm.
     */
    private final static float CM_TO_INCH = 0.393701f;
    /**
     * Height range bounds in centimeters, exposed by getMin and getMax in the current unit's form.
     */
    private final static float MIN_CM = 50;
    private final static float MAX_CM = 250;
    private final static float INCHES_TO_FOOT = 12.0f;

    private final int mValue;
    private final String mDefaultStringValue;

    public static HeightUnits getCurrentHeightUnit() {
        // If Settings yields a null unit, the cache stays null and is reread on each call.
        if (sCurrentHeightUnit == null) {
            refreshCurrentHeightUnit();
        }
        return sCurrentHeightUnit;
    }

    public static void refreshCurrentHeightUnit() {
        final Settings settings = Settings.getSettings();
        sCurrentHeightUnit = settings.heightUnits;
    }

    HeightUnits(int value, String defaultStringValue) {
        mValue = value;
        mDefaultStringValue = defaultStringValue;
    }

    public int getValue() {
        return mValue;
    }

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    @Override
    public String toString() {
        String[] strings = MyApplication.getInstance().getResources().getStringArray(R.array.metrics_global_height_setting);
        // Uses the code as the index into a string array resource, and returns null if the array
        // has no entry at that index.
        return mValue < strings.length ? strings[mValue] : null;
    }

    public String toAbbrString() {
        return toAbbrString(false);
    }

    public String toAbbrString(boolean withOnlyInches) {
        switch (this) {
            case CENTIMETERS:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_size_abbr_cm);
            case FEET_INCHES:
                // With withOnlyInches the inch abbreviation replaces the feet one, for values
                // shown as plain inches.
                return MyApplication.getInstance().getResources().getString(!withOnlyInches ? R.string.metrics_size_abbr_ft : R.string.metrics_size_abbr_in);
            default:
                return null;
        }
    }

    /**
     * Collects codes in declaration order, currently [0, 1].
     */
    public static int[] toArray() {
        final HeightUnits[] values = values();
        int[] list = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            list[i] = values[i].getValue();
        }
        return list;
    }

    public static HeightUnits fromInteger(int value) {
        for (HeightUnits item : values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return null;
    }

    public static HeightUnits fromString(String string) {
        for (HeightUnits item : values()) {
            if (item.getDefaultStringValue().equals(string)) {
                return item;
            }
        }
        return null;
    }

    public static String toString(float value, boolean withUnit, boolean onlyInches) {
        // In feet-and-inches mode this overload fits only the onlyInches case, because
        // Float.toString output such as "175.0" has no ";" separator.
        return toString(Float.toString(value), withUnit, onlyInches);
    }

    public static String toString(String value, boolean withUnit, boolean onlyInches) {
        return toString(value, withUnit, onlyInches, false);
    }

    /**
     *
     * @param value centimeters, inches if onlyInches, otherwise "feet;inches"
     * @return formatted height, empty on failure
     */
    public static String toString(String value, boolean withUnit, boolean onlyInches, boolean apostrophe) {
        // In the feet branch nothing is appended until both parts are parsed, so a failure there
        // returns an empty string.
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(value)) {
                // Branches on the cached unit, not on the shape of value, so the caller must pass
                // the form that unit expects.
                switch (getCurrentHeightUnit()) {
                    case CENTIMETERS:
                        // The ###.# pattern keeps at most one decimal and drops a trailing zero:
                        // 175.0 prints as 175 and 172.46 as 172.5.
                        DecimalFormat decimalFormat = new DecimalFormat(CENTIMETERS_PATTERN);
                        stringBuilder.append(decimalFormat.format(HelpUtils.toFloat(value)));
                        if (withUnit) {
                            stringBuilder.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_size_abbr_cm));
                        }
                        break;
                    case FEET_INCHES:
                        if (!onlyInches) {
                            // Expects "feet;inches", e.g. "5;9". Input without ";" throws at
                            // heights[1] and reaches the catch with nothing appended.
                            String[] heights = value.split(";");
                            decimalFormat = new DecimalFormat(FEET_PATTERN);
                            String heightFeet = decimalFormat.format(HelpUtils.toInt(heights[0]));


                            decimalFormat = new DecimalFormat(INCHES_WITH_FEET_PATTERN);
                            String heightInches = decimalFormat.format(HelpUtils.toInt(heights[1]));
                            // apostrophe takes priority over withUnit: "5;9" gives 5' 9", while
                            // withUnit gives 5 and 9 each followed by its abbreviation.
                            if (apostrophe) {
                                stringBuilder.append(heightFeet + "' " + heightInches + "\"");
                            } else if (withUnit) {
                                stringBuilder.append(heightFeet + " " + MyApplication.getInstance().getResources().getString(R.string.metrics_size_abbr_ft));
                                stringBuilder.append(" " + heightInches + " " + MyApplication.getInstance().getResources().getString(R.string.metrics_size_abbr_in));
                            } else {
                                stringBuilder.append(heightFeet + " " + heightInches);
                            }
                        } else { //Convert to inches
                            // Here value is a total inch count; ##.# keeps one decimal, so 68.9
                            // stays 68.9 and 70.0 prints as 70.
                            decimalFormat = new DecimalFormat(INCHES_PATTERN);
                            stringBuilder.append(decimalFormat.format(HelpUtils.toFloat(value)));
                            if (withUnit) {
                                stringBuilder.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_size_abbr_in));
                            }
                        }

                        break;
                }
            }
        } catch (Exception e) {
            // Any parse or index error ends up here after logging, and the caller gets whatever
            // was appended before it.
            LogUtils.LOGE(TAG, "Height unit to string failed; [heightUnits=" + getCurrentHeightUnit().getDefaultStringValue() + " [value=" + value + "] [withOnlyInches=" + onlyInches + "]");
        }


        return stringBuilder.toString();
    }


    /**
     * Returns the feet field of "feet;inches" with no decimals. Returns an empty string when value
     * is empty or has no non-empty field after ";".
     */
    public static String getFeet(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String result = "";
        String[] heights = value.split(";");
        if (heights != null && heights.length > 1) {
            DecimalFormat decimalFormat = new DecimalFormat(FEET_PATTERN);
            result = decimalFormat.format(HelpUtils.toInt(heights[0]));
        }
        return result;
    }

    /**
     * Same parsing as getFeet but for the inches field; "5;" splits into one field and yields an
     * empty string.
     */
    public static String getInches(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String result = "";
        String[] heights = value.split(";");
        if (heights != null && heights.length > 1) {
            DecimalFormat decimalFormat = new DecimalFormat(INCHES_WITH_FEET_PATTERN);
            result = decimalFormat.format(HelpUtils.toInt(heights[1]));
        }
        return result;
    }

    /**
     * 50 cm in the current unit's form: "50", "19.7" as inches, or "1;8" as feet and inches.
     */
    public static String getMin(boolean withOnlyInches) {
        return cmTo(MIN_CM, withOnlyInches);
    }

    /**
     * 250 cm in the current unit's form: "250", "98.4" as inches, or "8;2" as feet and inches.
     */
    public static String getMax(boolean withOnlyInches) {
        return cmTo(MAX_CM, withOnlyInches);
    }

    /**
     * @param value centimeters
     * @param withOnlyInches
     */
    private static String cmTo(float value, boolean withOnlyInches) {
        switch (getCurrentHeightUnit()) {
            case CENTIMETERS:
                return new DecimalFormat(CENTIMETERS_PATTERN).format(value);
            case FEET_INCHES:
                if (withOnlyInches) {
                    return new DecimalFormat(INCHES_PATTERN).format(cmToInches(value));
                } else {
                    // Example for 175 cm: 68.898 in is 5.741 ft, truncated to 5, leaving 8.898 in,
                    // which #0 rounds to 9, giving "5;9".
                    float inches = cmToInches(value);
                    // The int cast truncates, so any fraction of a foot stays in the inches
                    // remainder.
                    int feet = (int) inchesToFeet(inches);
                    inches = inches - feetToInches(feet);
                    String heightFeet = new DecimalFormat(FEET_PATTERN).format(feet);
                    String heightInches = new DecimalFormat(INCHES_WITH_FEET_PATTERN).format(inches);
                    return heightFeet + ";" + heightInches;
                }
        }
        return null;
    }

    /**
     *
     * @param value inches
     * @return feet
     */
    public static float inchesToFeet(final float value) {
        // Rounds to three decimals, e.g. 68.9 in gives 5.742 ft.
        return Math.round(value / INCHES_TO_FOOT * 1000.0f) / 1000.0f;
    }

    /**
     * Gives 175 cm for male users and 165 cm otherwise, in the current unit's form, e.g. "5;9" or
     * "5;5" as feet and inches.
     */
    public static String getDefaultBodyHeight() {
        if (User.getLoggedUserGender() == Gender.MALE) {
            return cmTo(175.0f, false);
        }
        return cmTo(165.0f, false); //WOMEN DEFAULT
    }

    /**
     *
     * @param value cm or "feet;inches"
     * @return cm
     */
    public static float toCm(String value) {
        // toFloat already returns centimeters or total inches, depending on the unit, so only feet
        // and inches need converting: "5;9" is 69 in, about 175.26 cm.
        float inches = toFloat(value);
        float cm;
        switch (getCurrentHeightUnit()) {
            case CENTIMETERS:
                cm = inches;
                break;
            case FEET_INCHES:
                cm = inchesToCm(inches);
                break;
            default:
                return 0;
        }
        return cm;
    }

    public static float toFloat(String value) {
        try {
            switch (getCurrentHeightUnit()) {
                case CENTIMETERS:
                    return HelpUtils.toFloat(value);
                case FEET_INCHES:
                    // Feet are parsed as an int and inches as a float, so "5;8.5" gives 68.5.
                    // Input without ";" throws, is logged, and returns 0.
                    String[] heights = value.split(";");
                    float height = feetToInches(HelpUtils.toInt(heights[0])) + HelpUtils.toFloat(heights[1]);
                    return height;
            }

        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Height unit toFloat() failed; [heightUnits=" + getCurrentHeightUnit().getDefaultStringValue() + " [value=" + value + "]");
        }
        return 0;
    }


    private static float cmToInches(float cm) {
        return cm * CM_TO_INCH;
    }


    /**
     * Inverse of cmToInches, dividing by the same factor.
     */
    private static float inchesToCm(float inches) {
        return inches / CM_TO_INCH;
    }

    /**
     *
     * @param value feet
     * @return inches
     */
    public static float feetToInches(float value) {
        // Example: 5 ft gives 60 in.
        return value * INCHES_TO_FOOT;
    }
}
