/*
 * Defines the two energy units, kilocalories and kilojoules, and formats energy values as whole
 * numbers with localized unit labels. The user's unit is cached from Settings on first use. The
 * static formatters, kcalTo and toString(float) all read that cache, so refreshCurrentEnergyUnit
 * must run after the setting changes. Most formatters print the number they receive and only
 * choose the label. toString(float) and kcalTo are the two methods that convert kilocalories into
 * kilojoules when the current unit calls for it.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public enum EnergyUnits {
    /**
     * The serialized name "calories" is also the default string that fromString matches, even
     * though the constant is KILOCALORIES.
     */
    @SerializedName("calories") KILOCALORIES(0, "calories"),
    @SerializedName("kilojoules") KILOJOULES(1, "kilojoules");

    private static final String TAG = LogUtils.makeLogTag(EnergyUnits.class);
    /**
     * Integer code, also used by toString() as the index into metrics_global_energy_setting.
     */
    private final int mValue;
    private final String mDefaultStringValue;

    /**
     * Cache of the user's unit; null until the first read or a refresh.
     */
    private static EnergyUnits sCurrentEnergyUnit = null;

    public static final int sDEFAULT = 0;
    /**
     * Both patterns print whole numbers without grouping and round half-even, e.g. 418.4 prints
     * "418".
     */
    private static final String KILOCALORIE_PATTERN = "#####0";
    private static final String KILOJOULE_PATTERN   = "#####0";

    /**
     * 4.184 kJ per kcal, so 100 kcal is 418.4 kJ.
     */
    private static final float KCAL_TO_KJ = 4.184F;
    /**
     * Kilocalories per kilojoule, read by kjToKcal.
     */
    private static final float KJ_TO_KCAL = 0.239006F;

    public static EnergyUnits getCurrentEnergyUnit() {
        // A null setting leaves the cache null, so the next call reads Settings again.
        if (sCurrentEnergyUnit == null) EnergyUnits.refreshCurrentEnergyUnit();
        return sCurrentEnergyUnit;
    }

    public static void refreshCurrentEnergyUnit() {
        sCurrentEnergyUnit = Settings.getSettings().energyUnits;
    }

    private EnergyUnits(int pValue, String pDefaultStringValue) {
        this.mValue = pValue;
        this.mDefaultStringValue = pDefaultStringValue;
    }

    /**
     * @return the string default value for this EnergyUnits.
     */
    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    /**
     * @return the integer value for this EnergyUnits.
     */
    public int getValue() {
        return mValue;
    }

    /**
     * Get EnergyUnits string value
     *
     * @return
     */
    @Override public String toString() {
        String[] distanceUnitsArray = MyApplication.getInstance().getResources().getStringArray(R.array.metrics_global_energy_setting);
        // Returns null rather than throwing when the resource array has fewer entries than the
        // code.
        if (mValue < distanceUnitsArray.length) {
            return distanceUnitsArray[mValue];
        }
        return null;
    }

    /**
     * Get energy unit plural string value
     *
     * @param value int value
     * @return
     */
    public String toString(String value) {
        // The parsed integer only selects the plural form; the number itself is not part of the
        // result.
        int intValue = HelpUtils.toInt(value);
        switch (this) {
            case KILOCALORIES:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.metrics_global_energy_calories, intValue);
            case KILOJOULES:
                return MyApplication.getInstance().getResources().getQuantityString(R.plurals.metrics_global_energy_kilojoules, intValue);
            default:
                break;
        }
        return null;
    }

    /**
     * Get EnergyUnits abbr string value
     *
     * @return
     */
    public String toAbbrString() {
        switch (this) {
            case KILOCALORIES:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_energy_abbr_kcal);
            case KILOJOULES:
                return MyApplication.getInstance().getResources().getString(R.string.metrics_energy_abbr_kj);
            default:
                break;
        }
        return null;
    }

    /**
     * Format energy to local string and add string unit
     *
     * @param energyKJ Energy in appropriate units
     * @return
     */
    public static String toString(float energyKJ, boolean isAbbr) {
        // Prints the float as given with the current unit's label; nothing is converted on this
        // path.
        return toString(energyKJ, isAbbr, false);
    }

    public static String toString(float energyKCal, boolean isAbbr, boolean isKilocalorie) {
        return toString(Float.toString(energyKCal), isAbbr, isKilocalorie);
    }

    /**
     * Converts kilocalories to the current unit first and prints without a label: 100 kcal gives
     * "100", or in kilojoules 418.4, printed as "418".
     */
    public static String toString(float energyKCal) {
        float energyFinal = 0F;
        switch (EnergyUnits.getCurrentEnergyUnit()) {
            case KILOCALORIES:
                energyFinal = energyKCal;
                break;
            case KILOJOULES:
                energyFinal = kcalToKj(energyKCal);
                break;
        }
        return toString(energyFinal, false);
    }

    public static String toString(String energyKCal, boolean isAbbr) {
        return toString(energyKCal, isAbbr, false);
    }

    /**
     * Format energy to local string and add string unit
     *
     * @param energyString Energy in appropriate units
     * @return
     */
    public static String toString(String energyString, boolean isAbbr, boolean isKilocalorie) {
        // Empty input yields an empty string. If an exception occurs, it is logged and the text
        // built so far is returned.
        StringBuilder energy = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(energyString)) {
                // The string is passed through StringUtils.cleanFloatFormat before parsing, and
                // the log message shows this cleaned text.
                energyString = StringUtils.cleanFloatFormat(energyString);
                // isKilocalorie forces the kcal label whatever the current unit, so a kcal figure
                // can be shown without conversion.
                if (!isKilocalorie) {
                    switch (EnergyUnits.getCurrentEnergyUnit()) {
                        case KILOCALORIES:
                            // Both unit branches print the number unchanged; only the label
                            // differs.
                            energy.append(new DecimalFormat(KILOCALORIE_PATTERN).format(HelpUtils.toFloat(energyString)));
                            if (isAbbr) {
                                energy.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_energy_abbr_kcal));
                            }
                            break;
                        case KILOJOULES:
                            energy.append(new DecimalFormat(KILOJOULE_PATTERN).format(HelpUtils.toFloat(energyString)));
                            if (isAbbr) {
                                energy.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_energy_abbr_kj));
                            }
                            break;
                    }
                } else {
                    energy.append(new DecimalFormat("#####0").format(HelpUtils.toFloat(energyString)));
                    if (isAbbr) {
                        energy.append(" " + MyApplication.getInstance().getResources().getString(R.string.metrics_energy_abbr_kcal));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Energy unit to string failed; [energyUnits=" + EnergyUnits.getCurrentEnergyUnit().getDefaultStringValue() + " " + "[value=" + energyString + "]");
        }
        return energy.toString();
    }

    /**
     * Convert kcal to appropriate unit
     *
     * @param value Kcal
     */
    public static String kcalTo(String value) {
        switch (EnergyUnits.getCurrentEnergyUnit()) {
            // already in kcal
            case KILOCALORIES:
                // The input string is returned untouched, so "250.7" stays "250.7" while the
                // kilojoule branch prints a whole number.
                return value;
            // converts kcal to kj
            case KILOJOULES:
                // "250" kcal becomes 1046.0 kJ and prints "1046".
                return new DecimalFormat(KILOJOULE_PATTERN).format(kcalToKj(HelpUtils.toFloat(value)));
            default:
                break;
        }
        return null;
    }

    /**
     * static Determine a percentage, based on two values
     *
     * @param value1 The value
     * @param value2 The compared value
     * @return int Percentage of the difference between the two values
     */
    public static int computeDiffPercent(String value1, String value2) {
        float currValue = HelpUtils.toFloat(value1);
        float comparedValue = HelpUtils.toFloat(value2);
        // Both strings are parsed first; the percentage itself comes from
        // HelpUtils.computePercent.
        return HelpUtils.computePercent(currValue, comparedValue);
    }

    public static float computeDiff(String value1, String value2) {
        // Plain difference in whatever unit the inputs share, with no conversion.
        return HelpUtils.toFloat(value1) - HelpUtils.toFloat(value2);
    }

    public static String computeDiffToString(String value1, String value2) {
        // Prints the difference with the current unit's pattern and no label, e.g. "300" and "120"
        // give "180"; a negative result keeps its minus sign.
        return toString(computeDiff(value1, value2), false);
    }

    /**
     * Linear search; an unknown code gives null.
     */
    public static EnergyUnits fromInteger(int value) {
        for (EnergyUnits element : values()) {
            if (element.getValue() == value) {
                return element;
            }
        }
        return null;
    }

    /**
     * Case-sensitive match on "calories" or "kilojoules"; anything else, including null, gives
     * null.
     */
    public static EnergyUnits fromString(String value) {
        for (EnergyUnits element : values()) {
            if (element.getDefaultStringValue().equals(value)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Codes in declaration order, {0, 1}.
     */
    public static int[] toArray() {
        EnergyUnits[] array = values();
        int[] result = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = array[i].getValue();
        }
        return result;
    }

    /**
     * Convert KJ to KCAL
     * @param kiloJoules  kJ
     * @return
     */
    private static float kjToKcal(float kiloJoules) {
        return kiloJoules * KJ_TO_KCAL;
    }

    /**
     * Convert KCAL to KJ
     * @param kiloCalories  kCal
     * @return
     */
    public static float kcalToKj(float kiloCalories) {
        // No rounding here; the formatters round when printing.
        return kiloCalories * KCAL_TO_KJ;
    }

    /**
     * Parse a float value
     * @param value
     * @return
     */
    public static float toFloat(String value) {
        // The same parse every formatter in this enum uses.
        return HelpUtils.toFloat(value);
    }
}
