/*
 * Defines the two distance units the app can show and turns raw distance values into formatted
 * text, localized labels and converted numbers. The unit chosen in Settings is cached in a static
 * field on first use. computeDiff, toBaseUnit and the static toString formatters all read that
 * cache, so refreshCurrentDistanceUnit must run after the setting changes or those methods keep
 * using the old unit. Conversions between meters, kilometers and miles round to three decimals.
 * The formatters print the number they are given and only pick the unit label. Every label and
 * format method reads its text through MyApplication.getInstance().
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public enum DistanceUnits {
    /**
     * Gson reads and writes each constant under the same text as its default string value, so JSON
     * and fromString agree on "kilometers" and "miles".
     */
    @SerializedName("kilometers")KILOMETERS(0, "kilometers"),
    @SerializedName("miles")MILES(1, "miles");
    private static final String TAG = LogUtils.makeLogTag(DistanceUnits.class);
    /**
     * Integer code of the unit, also used by toString() as the index into the
     * metrics_global_distance_setting array.
     */
    private final int mValue;
    private final String mDefaultStringValue;

    /**
     * Lazily filled cache of the user's unit; null until the first read and replaced only by
     * refreshCurrentDistanceUnit.
     */
    private static DistanceUnits sCurrentDistanceUnit = null;
    /**
     * Equal to the code of KILOMETERS.
     */
    public static final int sDEFAULT = 0;

    /**
     * Meters per mile; mToMiles divides by it.
     */
    private static final float M_TO_MILE = 1609.34F;
    /**
     * Kilometers per mile; kmToMile divides by it, so 10 km gives 6.2137, rounded to 6.214.
     */
    private static final float KM_TO_MILE = 1.60934F;
    /**
     * Miles per kilometer; mileToKm divides by it, so 1 mile gives 1.609 km after rounding.
     */
    private static final float MILE_TO_KM = 0.621371F;

    public static DistanceUnits getCurrentDistanceUnit() {
        // Reads Settings only while the cache is null, so a null setting leaves it null and the
        // next call tries again.
        if (sCurrentDistanceUnit == null) DistanceUnits.refreshCurrentDistanceUnit();
        return sCurrentDistanceUnit;
    }

    public static void refreshCurrentDistanceUnit() {
        sCurrentDistanceUnit = Settings.getSettings().distanceUnits;
    }

    private DistanceUnits(int pValue, String pDefaultStringValue) {
        this.mValue = pValue;
        this.mDefaultStringValue = pDefaultStringValue;
    }

    /**
     * @return the string default value for this DistanceUnits.
     */
    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @return the integer value for this DistanceUnits.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Get distance step string
     *
     * @return
     */
    public String getStepsStringValue() {
        // Both units share one steps label.
        switch (this) {
            case KILOMETERS:
            case MILES:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_distance_steps);
            default:
                break;
        }
        return null;
    }

    /**
     * Get DistanceUnits string value
     *
     * @return
     */
    @Override
    public String toString() {
        String[] distanceUnitsArray = MyApplication.getInstance().getResources().getStringArray(R.array.metrics_global_distance_setting);
        // Returns null instead of throwing when the resource array has fewer entries than the
        // code.
        if (mValue < distanceUnitsArray.length) {
            return distanceUnitsArray[mValue];
        }
        return null;
    }

    /**
     * Get DistanceUnits plural string value
     *
     * @param value int value
     * @return
     */
    public String toString(String value) {
        return toString(false, value);
    }

    public String toString(boolean isMeters, String value) {
        // The parsed integer only picks the plural form; the result is the label alone, without
        // the number.
        int intValue = HelpUtils.toInt(value);
        // When isMeters is true the meters label is used whatever this constant is.
        if (isMeters) {
            return MyApplication.getInstance().getResources().getQuantityString(R.plurals.metrics_global_distance_meters, intValue);
        }
        switch (this) {
            case KILOMETERS:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.metrics_global_distance_kilometers, intValue);
            case MILES:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.metrics_global_distance_miles, intValue);
            default:
                break;
        }
        return null;
    }

    /**
     * Get DistanceUnits abbr string value
     *
     * @return
     */
    public String toAbbrString() {
        return toAbbrString(false);
    }

    /**
     * Get DistanceUnits abbr string value
     *
     * @return
     */
    public String toAbbrString(boolean isMeters) {
        if (isMeters) {
            return MyApplication.getInstance().getResources().getString(R.string.metrics_distance_abbr_m);
        }
        switch (this) {
            case KILOMETERS:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_distance_abbr_km);
            case MILES:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_distance_abbr_mi);
            default:
                break;
        }
        return null;
    }

    /**
     * Codes in declaration order, currently {0, 1}.
     */
    public static int[] toArray() {
        DistanceUnits[] array = values();
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].getValue();
        }
        return result;
    }

    /**
     * Linear search; an unknown code yields null rather than a default unit.
     */
    public static DistanceUnits fromInteger(int value) {
        for (DistanceUnits element : values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against the default string; null or unknown text yields null.
     */
    public static DistanceUnits fromString(String value) {
        for (DistanceUnits element : values()) {
            if (element.getDefaultStringValue().equals(value)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Convert meters to kilometers
     *
     * @param meters distance meters
     * @return kilometers
     */
    private static float mToKm(float meters) {
        // Rounds to three decimals: 1234.5678 m becomes 1.2345678, then 1234.5678 rounded to 1235,
        // then 1.235 km.
        return (float) Math.round(meters / 1000F * 1000F) / 1000F;
    }

    /**
     * Convert meters to mileage
     *
     * @param meters
     * @return
     */
    private static float mToMiles(float meters) {
        // Same three-decimal rounding as mToKm; 1609.34 m gives exactly 1.0 mile.
        return (float) Math.round(meters / M_TO_MILE * 1000F) / 1000F;
    }

    /**
     * Converts MileUnits to meters
     *
     * @param miles MileUnits
     * @return meters
     */
    private static float milesToM(float miles) {
        // Goes through kilometers, so the rounding in mileToKm carries into the meters: 1 mile
        // gives 1.609 km and then 1609.0 m.
        return kmToM(mileToKm(miles));
    }

    /**
     * Converts kilometers to mileage
     *
     * @param kilometers kilometers
     * @return MileUnits
     */
    public static float kmToMile(float kilometers) {
        return (float) Math.round(kilometers / KM_TO_MILE * 1000F) / 1000F;
    }

    private static float mileToKm(float miles) {
        return (float) Math.round(miles / MILE_TO_KM * 1000F) / 1000F;
    }

    private static float kmToM(float kilometers) {
        return kilometers * 1000F;
    }

    /**
     * Returns value1 minus value2. The isM flags say which inputs are in meters, and value1 is
     * moved into value2's unit when exactly one flag is set. When both flags match, the numbers
     * are subtracted as given.
     */
    public static float computeDiff(String value1, String value2, boolean isM1, boolean isM2) {
        float diff1 = 0.0F;
        float diff2 = 0.0F;
        // The current unit only decides whether the side that is not in meters counts as
        // kilometers or miles.
        switch (DistanceUnits.getCurrentDistanceUnit()) {
            // converts to km
            case KILOMETERS:
                if (isM1 && !isM2) {
                    // Example in kilometers: value1 "1500" m and value2 "1.2" km give 1.5 minus
                    // 1.2, about 0.3.
                    diff1 = mToKm(HelpUtils.toFloat(value1));
                    diff2 = HelpUtils.toFloat(value2);
                } else if (!isM1 && isM2) {
                    // Here value1 is in kilometers and value2 in meters, so the difference comes
                    // out in meters.
                    diff1 = kmToM(HelpUtils.toFloat(value1));
                    diff2 = HelpUtils.toFloat(value2);
                } else {
                    diff1 = HelpUtils.toFloat(value1);
                    diff2 = HelpUtils.toFloat(value2);
                }
                break;
            // converts to miles
            case MILES:
                if (isM1 && !isM2) {
                    diff1 = mToMiles(HelpUtils.toFloat(value1));
                    diff2 = HelpUtils.toFloat(value2);
                } else if (!isM1 && isM2) {
                    // Miles go to meters through kilometers, e.g. 1 mile becomes 1609.0 before
                    // value2 is subtracted.
                    diff1 = milesToM(HelpUtils.toFloat(value1));
                    diff2 = HelpUtils.toFloat(value2);
                } else {
                    diff1 = HelpUtils.toFloat(value1);
                    diff2 = HelpUtils.toFloat(value2);
                }
                break;
        }
        return diff1 - diff2;
    }

    /**
     * Format distance and add string unit
     *
     * @param distance Distance in appropriate units
     * @return
     */
    public static String toString(float distance, boolean isAbbr) {
        // Passes through the string overload with no meters flag, so the number is labelled in the
        // current unit.
        return toString((Float.toString(distance)), isAbbr);
    }

    /**
     * Format distance and add string unit
     *
     * @param distanceStr Distance in appropriate units
     * @return
     */
    public static String toString(String distanceStr, boolean isAbbr) {
        // A null meters flag means the value is printed in the current unit.
        return toString(distanceStr, null, isAbbr);
    }

    /**
     * Format distance and add string unit
     *
     * @param distanceStr Distance in appropriate units
     * @return
     */
    public static String toString(String distanceStr, String isMeters, boolean isAbbr) {
        // Empty input returns an empty string. If an exception occurs, it is logged and the text
        // built so far is returned.
        StringBuilder distance = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(distanceStr)) {
                float meters = HelpUtils.toFloat(distanceStr);
                // in meters case
                if (!TextUtils.isEmpty(isMeters) && HelpUtils.toBoolean(isMeters)) {
                    // Prints a whole number using DecimalFormat's half-even rounding and ignores
                    // the current unit, e.g. 1234.5 prints "1234".
                    distance.append(new DecimalFormat("####0").format(meters));
                    distance.append(isAbbr ? " " + MyApplication.getInstance().getString(R.string.metrics_distance_abbr_m) : "");
                    return distance.toString();
                }
                // No conversion happens here; the number must already be in the current unit,
                // which only chooses the label.
                switch (DistanceUnits.getCurrentDistanceUnit()) {
                    case KILOMETERS:
                        // Prints at most two decimals and drops trailing zeros: 3.456 prints
                        // "3.46" and 5.0 prints "5".
                        distance.append(new DecimalFormat("0.##").format(meters));
                        if (isAbbr) {
                            distance.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_distance_abbr_km));
                        }
                        break;
                    case MILES:
                        distance.append(new DecimalFormat("0.##").format(meters));
                        if (isAbbr) {
                            distance.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_distance_abbr_mi));
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // The message re-reads the meters flag and the current unit to name what was being
            // formatted.
            LogUtils.LOGE(TAG, "Distance unit to string failed; [distanceUnits=" + (!TextUtils.isEmpty(isMeters) && HelpUtils.toBoolean(isMeters) ? "meters" : (DistanceUnits.getCurrentDistanceUnit().getDefaultStringValue())) + " " + "[value=" + distanceStr + "]");
        }
        return distance.toString();
    }

    /**
     * Format distance
     *
     * @param distanceStr
     * @return
     */
    public static float toBaseUnit(String distanceStr, String isMeters) {
        // Only a non-empty string whose meters flag parses as true is converted; every other case
        // returns the parsed number unchanged.
        if (!TextUtils.isEmpty(distanceStr)) {
            if (!TextUtils.isEmpty(isMeters)) {
                if (HelpUtils.toBoolean(isMeters)) {
                    float meters = HelpUtils.toFloat(distanceStr);
                    switch (DistanceUnits.getCurrentDistanceUnit()) {
                        // converts to km
                        case KILOMETERS:
                            return mToKm(meters);
                        // converts to miles
                        case MILES:
                            return mToMiles(meters);
                        // no change
                        default:
                            return meters;
                    }
                }
            }
            return HelpUtils.toFloat(distanceStr);
        }
        return HelpUtils.toFloat(distanceStr);
    }

    /**
     * Format steps
     *
     * @param distanceStr
     * @return
     */
    public static String toSteps(String distanceStr) {
        StringBuilder string = new StringBuilder();
        // Parsed before the emptiness check, but the value is used only when the string is
        // non-empty.
        float distance = HelpUtils.toFloat(distanceStr);
        if (!TextUtils.isEmpty(distanceStr)) {
            // The count is printed as a whole number and the plural form takes the value cast to
            // int, e.g. 1200.0 prints "1200" with the plural for 1200.
            string.append(new DecimalFormat("####0").format(distance) + " " + MyApplication.getInstance().getResources().getQuantityString(R.plurals.nb_steps, (int) distance));
        }
        return string.toString();
    }

}
