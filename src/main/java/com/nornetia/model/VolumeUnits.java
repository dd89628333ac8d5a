/*
 * Names the volume units a user can pick, maps them to Gson strings and integer codes, and formats
 * volumes for display. The picked unit is cached in a static field that is filled lazily from
 * Settings. After the setting changes, refreshCurrentVolumeUnit must be called, or formatting
 * keeps the old unit. Names and abbreviations come from app resources through MyApplication, so
 * those methods need the application instance to exist.
 */
package com.nornetia.model;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public enum VolumeUnits {
    @SerializedName("liters")
    LITERS(0, "liters"),

    @SerializedName("ounces")
    OUNCES(1, "ounces");

    private static final String TAG = LogUtils.makeLogTag(VolumeUnits.class);

    /**
     * Code 0 is the LITERS value.
     */
    public static final int sDEFAULT = 0;

    /**
     * Whole numbers only, so 250.6 prints as "251".
     */
    public static final String MILLILITERS_PATTERN = "##0";
    /**
     * At most one decimal is shown, so 1.26 prints as "1.3" and 2.0 prints as "2".
     */
    private static final String OUNCES_PATTERN = "##0.#";
    private static final String LITERS_PATTERN = "##0.#";

    /**
     * Ounces in one liter. For example, 0.5 L times this gives 16.90675, which literTo shows as
     * "16.9".
     */
    private static final float LITER_TO_OUNCE = 33.8135f;

    /**
     * The first call loads the unit from Settings, and later calls return the cached unit until a
     * refresh. If the load yields null, the next call reads Settings again.
     */
    private static VolumeUnits getCurrentVolumeUnit() {
        if (sCurrentVolumeUnit == null) {
            refreshCurrentVolumeUnit();
        }
        return sCurrentVolumeUnit;
    }

    public static void refreshCurrentVolumeUnit() {

        sCurrentVolumeUnit = Settings.getSettings().volumeUnits;
    }

    private static VolumeUnits sCurrentVolumeUnit;

    private final int mValue;

    public int getValue() {
        return mValue;
    }

    private final String mDefaultStringValue;

    private String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    VolumeUnits(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    /**
     * The localized name is taken from the string array at index mValue, so the array must list
     * liters at 0 and ounces at 1. A code past the array's end gives null.
     */
    @Override
    public String toString() {

        String[] stringValues = MyApplication.getInstance().getResources()
                .getStringArray(R.array.metrics_global_volume_setting);

        if (mValue < stringValues.length) {
            return stringValues[mValue];
        } else {
            return null;
        }
    }

    public String toAbbrString() {
        return toAbbrString(false);
    }

    /**
     * For LITERS the flag swaps the liter abbreviation for the milliliter one, while OUNCES
     * ignores it. The public overload always passes false.
     */
    private String toAbbrString(boolean millilitersResId) {
        switch (this) {
            case LITERS: {
                return MyApplication.getInstance().getResources()
                        .getString(millilitersResId ? R.string.metrics_volume_abbr_ml
                                : R.string.metrics_volume_abbr_l);
            }
            case OUNCES: {
                return MyApplication.getInstance().getResources()
                        .getString(R.string.metrics_volume_abbr_oz);
            }
            default: {
                return null;
            }
        }
    }

    /**
     * Codes in declaration order, [0, 1].
     */
    public static int[] toArray() {
        VolumeUnits[] metricysList = values();
        int[] result = new int[metricysList.length];

        for (int i = 0; i < metricysList.length; i++) {
            result[i] = metricysList[i].getValue();
        }

        return result;
    }

    /**
     * An unknown code returns null.
     */
    public static VolumeUnits fromInteger(int value) {
        for (VolumeUnits metricTy : values()) {
            if (metricTy.getValue() == value) {
                return metricTy;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on "liters" or "ounces". Null or any other text returns null.
     */
    public static VolumeUnits fromString(String value) {
        for (VolumeUnits weightUnit : values()) {
            if (weightUnit.getDefaultStringValue().equals(value)) {
                return weightUnit;
            }
        }

        return null;
    }

    /**
     * The float becomes text and is parsed back by HelpUtils.toFloat. The number is only
     * formatted, not converted. For example, 2.0 with OUNCES and addAbbr gives "2", a space and
     * the ounce abbreviation. literTo is the method that converts.
     */
    public static String toString(float value, boolean addAbbr) {
        return toString(Float.toString(value), addAbbr);
    }

    /**
     * An empty or null value yields "". Any exception is logged, and whatever was appended before
     * it is returned.
     */
    private static String toString(String value, boolean addAbbr) {
        StringBuilder result = new StringBuilder();

        try {

            if (!TextUtils.isEmpty(value)) {

                // Uses the cached unit, so the result depends on when the cache was last
                // refreshed.
                switch (getCurrentVolumeUnit()) {
                    case LITERS: {

                        DecimalFormat form = new DecimalFormat(LITERS_PATTERN);
                        result.append(form.format(HelpUtils.toFloat(value)));

                        if (addAbbr) {
                            result.append(" "
                                    + (MyApplication.getInstance().getResources()
                                            .getString(R.string.metrics_volume_abbr_l)));
                        }

                        break;
                    }
                    case OUNCES: {
                        DecimalFormat form = new DecimalFormat(OUNCES_PATTERN);

                        result.append(form.format(HelpUtils.toFloat(value)));

                        if (addAbbr) {
                            result.append(" "
                                    + (MyApplication.getInstance().getResources()
                                            .getString(R.string.metrics_volume_abbr_oz)));
                        }

                        break;
                    }
                }
            }

        } catch (Exception ex) {
            LogUtils.LOGE(TAG,
                    "Volume unit to string failed; [volumeUnits="
                            + getCurrentVolumeUnit().getDefaultStringValue()
                            + " [value="
                            + value
                            + "]");
        }
        return result.toString();
    }

    /**
     * Converts a liter amount into the cached unit without a label. For example, 1.5 gives "1.5"
     * under LITERS, and 1.5 × 33.8135 = 50.72 gives "50.7" under OUNCES.
     */
    public static String literTo(float liters) {

        switch (getCurrentVolumeUnit()) {
            case LITERS: {
                DecimalFormat form = new DecimalFormat(LITERS_PATTERN);
                return form.format(liters);
            }
            case OUNCES: {
                DecimalFormat form = new DecimalFormat(OUNCES_PATTERN);
                return form.format(literToOunce(liters));
            }
        }

        // Reached only when the cached unit matches neither case.
        return null;
    }

    /**
     * No rounding happens here, because the DecimalFormat in literTo does the rounding.
     */
    private static float literToOunce(float liters) {
        return liters * LITER_TO_OUNCE;
    }
}
