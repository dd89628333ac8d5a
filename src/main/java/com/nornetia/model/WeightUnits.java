/*
 * Names the weight units, their Gson strings and integer codes, and converts and formats weights
 * in the unit the user picked. That unit is cached statically from Settings and is reloaded only
 * by refreshCurrentWeightUnit. Under STONE_POUNDS, a weight is passed as "stone;pounds" text such
 * as "10;5.5", unless isDiet or isSteppersDefaultWeightUnit marks it as plain pounds. kgTo builds
 * that text, and toKg, toFloat and computeDiff split it on ";". Every toString overload that
 * prints a number ends in the six-argument toString.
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

public enum WeightUnits {
    @SerializedName("kilograms")
    KILOGRAMS(0, "kilograms"),

    @SerializedName("pounds")
    POUNDS(1, "pounds"),

    @SerializedName("stone_pounds")
    STONE_POUNDS(2, "stone_pounds");

    private static final String TAG = LogUtils.makeLogTag(WeightUnits.class);

    /**
     * Code 0 is the KILOGRAMS value.
     */
    public static final int sDEFAULT = 0;

    /**
     * At most two decimals, so 12.5 prints as "12.5" and 3.0 prints as "3".
     */
    public static final String FOOD_QUANTITY_PATTERN = "####0.##";
    private static final String GRAMS_PATTERN = "###0";
    private static final String KILOGRAMS_PATTERN = "##0.#";
    private static final String POUNDS_DIET_PATTERN = "##0.#";
    private static final String POUNDS_PATTERN = "##0.#";
    /**
     * Whole stones only. The pounds left over after the stones use POUNDS_WITH_STONE_PATTERN,
     * which shows one decimal.
     */
    private static final String STONE_PATTERN = "##0";
    private static final String POUNDS_WITH_STONE_PATTERN = "#0.#";

    /**
     * Pounds per stone.
     */
    private static final float POUND_TO_STONE = 14;

    /**
     * The two factors are applied and rounded separately. For example, 1 kg becomes 2.205 lb, and
     * 2.205 lb becomes 1.0 kg again after rounding.
     */
    private static final float KG_TO_POUND = 2.20462f;
    private static final float POUND_TO_KG = 0.453592f;

    /**
     * getMin and getMax give these limits in the cached unit.
     */
    private static final float MAX_KG = 250.0f;
    private static final float MIN_KG = 15.0f;

    /**
     * Loads lazily from Settings on first use and returns the cached unit afterwards. A null load
     * is retried on the next call.
     */
    public static WeightUnits getCurrentWeightUnit() {
        if (sCurrentWeightUnit == null) {
            refreshCurrentWeightUnit();
        }
        return sCurrentWeightUnit;
    }

    public static void refreshCurrentWeightUnit() {

        sCurrentWeightUnit = Settings.getSettings().weightUnits;
    }

    private static WeightUnits sCurrentWeightUnit;

    private final int mValue;

    public int getValue() {
        return mValue;
    }

    private final String mDefaultStringValue;

    public String getDefaultStringValue() {
        return mDefaultStringValue;
    }

    WeightUnits(int value, String defaultStringValue) {
        this.mValue = value;
        this.mDefaultStringValue = defaultStringValue;
    }

    /**
     * The localized name is read from the string array at index mValue, so the array order must
     * follow the codes 0 to 2. A shorter array gives null.
     */
    @Override
    public String toString() {

        String[] stringValues = MyApplication.getInstance().getResources()
                .getStringArray(R.array.metrics_global_weight_setting);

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
     * For KILOGRAMS the flag picks the gram abbreviation. POUNDS and STONE_POUNDS both return the
     * pound abbreviation.
     */
    private String toAbbrString(boolean gramResId) {
        switch (this) {
            case KILOGRAMS: {
                return MyApplication.getInstance().getResources()
                        .getString(gramResId ? R.string.metrics_weight_abbr_g
                                : R.string.metrics_weight_abbr_kg);
            }
            case POUNDS: {
                return MyApplication.getInstance().getResources()
                        .getString(R.string.metrics_weight_abbr_lb);
            }
            case STONE_POUNDS: {
                return MyApplication.getInstance().getResources()
                        .getString(R.string.metrics_weight_abbr_lb);
            }
            default: {
                return null;
            }
        }
    }

    public static int[] toArray() {
        WeightUnits[] unitsList = values();
        int[] result = new int[unitsList.length];

        for (int i = 0; i < unitsList.length; i++) {
            result[i] = unitsList[i].getValue();
        }

        return result;
    }

    public static WeightUnits fromInteger(int value) {
        for (WeightUnits weightUnit : values()) {
            if (weightUnit.getValue() == value) {
                return weightUnit;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the Gson string. Null or unknown text returns null.
     */
    public static WeightUnits fromString(String value) {
        for (WeightUnits weightUnit : values()) {
            if (weightUnit.getDefaultStringValue().equals(value)) {
                return weightUnit;
            }
        }

        return null;
    }

    /**
     * Float overloads turn the number into text and hand it to the text overloads.
     */
    public static String toString(float value, boolean addAbbr, boolean isSteppersDefaultWeightUnit) {
        return toString(Float.toString(value), addAbbr, isSteppersDefaultWeightUnit);
    }

    public static String toString(float value, boolean addAbbr, boolean isDiet,
                                  boolean isSteppersDefaultWeightUnit) {
        return toString(Float.toString(value), addAbbr, isDiet, isSteppersDefaultWeightUnit);
    }

    public static String toString(String value, boolean addAbbr,
                                  boolean isSteppersDefaultWeightUnit) {
        return toString(value, addAbbr, false, isSteppersDefaultWeightUnit);
    }

    /**
     * When body weight is included and HelpUtils.toInt of a non-empty value gives 0, a bodyweight
     * label is returned (the short form when isAbbr is set). Any other value is formatted as
     * non-diet.
     */
    public static String toString(boolean isBodyWeightIncluded, boolean isAbbr, String value,
                                  boolean addAbbr, boolean isSteppersDefaultWeightUnit) {

        if (isBodyWeightIncluded && !TextUtils.isEmpty(value) && HelpUtils.toInt(value) == 0) {
            return MyApplication.getInstance().getResources()
                    .getString(isAbbr ? R.string.bodyweight_without_weight_abbr
                            : R.string.bodyweight_without_weight);
        } else {
            return toString(value, addAbbr, false, isSteppersDefaultWeightUnit);
        }
    }

    /**
     * When setPattern is true, the value is printed with the given pattern and the kilogram label
     * whatever the cached unit. When it is false, the pattern is ignored and normal non-diet
     * formatting runs.
     */
    public static String toString(float value, boolean addAbbr, String pattern, boolean setPattern) {
        return toString(Float.toString(value), addAbbr, false, false, pattern, setPattern);
    }

    public static String toString(String value, boolean addAbbr, boolean isDiet,
                                  boolean isSteppersDefaultWeightUnit) {
        return toString(value, addAbbr, isDiet, isSteppersDefaultWeightUnit, null, false);
    }

    /**
     * The main formatter. setPattern wins first; otherwise the cached unit and the flags choose
     * the pattern and label. Any exception is logged, and the text appended so far is returned,
     * often "".
     */
    public static String toString(String value, boolean addAbbr, boolean isDiet,
                                  boolean isSteppersDefaultWeightUnit, String pattern,
                                  boolean setPattern) {
        StringBuilder result = new StringBuilder();

        try {

            // Checked before the empty-value test. An empty pattern falls back to
            // KILOGRAMS_PATTERN.
            if (setPattern) {
                DecimalFormat form = new DecimalFormat(TextUtils.isEmpty(pattern) ? KILOGRAMS_PATTERN
                        : pattern);
                result.append(form.format(HelpUtils.toFloat(value)));

                if (addAbbr) {
                    result.append(" "
                            + (MyApplication.getInstance().getResources()
                                    .getString(R.string.metrics_weight_abbr_kg)));
                }
            } else if (!TextUtils.isEmpty(value)) {
                switch (getCurrentWeightUnit()) {
                    // With isDiet, the value counts as grams and is shown whole, so "250.6" gives
                    // "251" plus the gram abbreviation.
                    case KILOGRAMS: {

                        if (isDiet) {
                            DecimalFormat form = new DecimalFormat(GRAMS_PATTERN);
                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_g)));
                            }
                        } else {
                            DecimalFormat form = new DecimalFormat(KILOGRAMS_PATTERN);
                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_kg)));
                            }
                        }
                        break;
                    }
                    case POUNDS: {

                        if (isDiet) {
                            DecimalFormat form = new DecimalFormat(POUNDS_DIET_PATTERN);
                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_lb)));
                            }

                        } else {
                            DecimalFormat form = new DecimalFormat(POUNDS_PATTERN);

                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_lb)));
                            }
                        }

                        break;
                    }
                    // The split is done for every STONE_POUNDS path but is used only in the last
                    // branch. Diet and stepper values are plain pounds.
                    case STONE_POUNDS: {

                        String[] stonePounds = value.split(";");

                        if (isDiet) {

                            DecimalFormat form = new DecimalFormat(POUNDS_PATTERN);
                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_lb)));
                            }
                        } else if (isSteppersDefaultWeightUnit) {

                            DecimalFormat form = new DecimalFormat(POUNDS_PATTERN);
                            result.append(form.format(HelpUtils.toFloat(value)));

                            if (addAbbr) {
                                result.append(" "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_lb)));
                            }
                        } else {
                            // "10;5.5" gives "10 5.5", or with addAbbr, 10, the stone label, 5.5
                            // and the pound label. Text without ";" throws on index 1 before
                            // anything is appended, so "" is returned.
                            DecimalFormat stoneForm = new DecimalFormat(STONE_PATTERN);
                            DecimalFormat poundForm = new DecimalFormat(POUNDS_WITH_STONE_PATTERN);

                            String stone = stoneForm.format(HelpUtils.toInt(stonePounds[0]));
                            String lb = poundForm.format(HelpUtils.toFloat(stonePounds[1]));

                            if (addAbbr) {
                                result.append(stone
                                        + " "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_st)));
                                result.append(" "
                                        + lb
                                        + " "
                                        + (MyApplication.getInstance().getResources()
                                                .getString(R.string.metrics_weight_abbr_lb)));

                            } else {
                                result.append(stone + " " + lb);
                            }
                        }

                        break;
                    }
                }
            }

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Weight unit to string failed; [weightUnits="
                    + getCurrentWeightUnit().getDefaultStringValue() + " [value=" + value
                    + "] [isDiet=" + isDiet + "] [onlyPounds=" + isSteppersDefaultWeightUnit + "]");
        }
        return result.toString();
    }

    /**
     * For "10;5.5" this returns "10". Empty text or text without ";" returns "".
     */
    public static String getStone(String pound) {

        if (TextUtils.isEmpty(pound)) {
            return "";
        }

        String[] stonePounds = pound.split(";");

        if (stonePounds != null && stonePounds.length > 1) {
            DecimalFormat stoneForm = new DecimalFormat(STONE_PATTERN);
            return stoneForm.format(HelpUtils.toInt(stonePounds[0]));
        }

        return "";
    }

    /**
     * For "10;5.5" this returns "5.5". Empty text or text without ";" returns "".
     */
    public static String getPounds(String pound) {

        if (TextUtils.isEmpty(pound)) {
            return "";
        }

        String[] stonePounds = pound.split(";");

        if (stonePounds != null && stonePounds.length > 1) {
            DecimalFormat gForm = new DecimalFormat(POUNDS_WITH_STONE_PATTERN);
            return gForm.format(HelpUtils.toFloat(stonePounds[1]));
        }

        return "";
    }

    /**
     * Under STONE_POUNDS this yields "stone;pounds" text rather than a single number.
     */
    public static String getMin() {
        return kgTo(MIN_KG);
    }

    public static String getMax() {
        return kgTo(MAX_KG);
    }

    /**
     * Converts kilograms into the cached unit's text. For 65 kg: KILOGRAMS gives "65" and POUNDS
     * gives 143.3003 → "143.3". STONE_POUNDS gives 143.3 lb → 10.236 st → 10 whole stones, with
     * 143.3 − 140 = 3.3 lb left, so "10;3.3".
     */
    public static String kgTo(float kilogram) {

        switch (getCurrentWeightUnit()) {
            case KILOGRAMS: {
                DecimalFormat form = new DecimalFormat(KILOGRAMS_PATTERN);
                return form.format(kilogram);
            }
            case POUNDS: {
                DecimalFormat form = new DecimalFormat(POUNDS_PATTERN);
                return form.format(kgToPound(kilogram));
            }
            case STONE_POUNDS: {
                DecimalFormat stoneForm = new DecimalFormat(STONE_PATTERN);
                DecimalFormat poundForm = new DecimalFormat(POUNDS_WITH_STONE_PATTERN);

                float pound = kgToPound(kilogram);
                // The cast truncates, keeping whole stones only, and the remainder goes into
                // pounds.
                int stone = (int) poundToStone(pound);
                pound = pound - stoneToPound(stone);

                return stoneForm.format(stone) + ";" + poundForm.format(pound);
            }
        }
        // Reached only when the cached unit matches no case.
        return null;
    }

    /**
     * Rounded to three decimals, so 10 lb gives 4.53592, which becomes 4.536.
     */
    public static float poundToKg(float pound) {

        float kg = POUND_TO_KG * pound;

        return ((float) Math.round(kg * 1000)) / 1000;
    }

    public static float kgToPound(float kg) {

        float pound = KG_TO_POUND * kg;

        return ((float) Math.round(pound * 1000)) / 1000;
    }

    /**
     * Rounded to three decimals before kgTo truncates to whole stones.
     */
    public static float poundToStone(float pound) {

        float stone = pound / POUND_TO_STONE;

        return ((float) Math.round(stone * 1000)) / 1000;
    }

    /**
     * Exact, with no rounding: 10 stones gives 140 pounds.
     */
    public static float stoneToPound(float stone) {
        return stone * POUND_TO_STONE;
    }

    /**
     * Returns expected minus consumed in the cached unit's numbers. Under STONE_POUNDS both sides
     * become total pounds first, so "10;5" minus "9;12" is 145 − 138 = 7. Diet values are
     * subtracted directly. Failures are logged and give 0.
     */
    public static float computeDiff(String expected, String consumed, boolean isDiet) {

        if (isDiet) {
            return HelpUtils.toFloat(expected) - HelpUtils.toFloat(consumed);
        }

        try {

            switch (getCurrentWeightUnit()) {
                case KILOGRAMS:
                case POUNDS: {
                    return HelpUtils.toFloat(expected) - HelpUtils.toFloat(consumed);
                }
                case STONE_POUNDS: {
                    String[] expectedStonePounds = expected.split(";");
                    float expectedTotal = WeightUnits.stoneToPound(HelpUtils.toInt(expectedStonePounds[0]))
                            + HelpUtils.toFloat(expectedStonePounds[1]);

                    String[] consumedStonePounds = consumed.split(";");
                    float consumedTotal = WeightUnits.stoneToPound(HelpUtils
                            .toInt(consumedStonePounds[0])) + HelpUtils.toFloat(consumedStonePounds[1]);

                    return expectedTotal - consumedTotal;
                }
            }

        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Weight unit computeDiff() failed; [weightUnits="
                    + getCurrentWeightUnit().getDefaultStringValue() + " [expected=" + expected
                    + "] [consumed=" + consumed + "] [isDiet=" + isDiet + "]");
        }

        return 0;
    }

    /**
     * Only diet values get a percentage, computed from their integer forms by
     * HelpUtils.computePercent. Every non-diet call returns 0.
     */
    public static int computeDiffPercent(String expected, String consumed, boolean isDiet) {

        if (isDiet) {
            return HelpUtils.computePercent(HelpUtils.toInt(expected), HelpUtils.toInt(consumed));
        }

        return 0;
    }

    /**
     * Diet values are returned unconverted. POUNDS "150" gives 68.039 kg. STONE_POUNDS "10;5"
     * gives 145 lb, which is 65.771 kg. Parse failures are logged and give 0.
     */
    public static float toKg(String value, boolean isDiet) {

        if (isDiet) {
            return HelpUtils.toFloat(value);
        }

        try {
            switch (getCurrentWeightUnit()) {
                case KILOGRAMS: {
                    return HelpUtils.toFloat(value);
                }
                case POUNDS: {
                    return poundToKg(HelpUtils.toFloat(value));
                }
                case STONE_POUNDS: {
                    String[] stonePounds = value.split(";");
                    return poundToKg(WeightUnits.stoneToPound(HelpUtils.toInt(stonePounds[0]))
                            + HelpUtils.toFloat(stonePounds[1]));
                }
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Weight unit toKg() failed; [weightUnits="
                    + getCurrentWeightUnit().getDefaultStringValue() + " [value=" + value
                    + "] [isDiet=" + isDiet + "]");
        }

        return 0;
    }

    /**
     * Returns the number in the cached unit without converting to kilograms. Under STONE_POUNDS,
     * "10;5" becomes 145 total pounds, unless the flag says the value is already plain pounds.
     */
    public static float toFloat(String value, boolean isDiet,
                                boolean isInDefaultSteppersWeightUnit) {

        if (isDiet) {
            return HelpUtils.toFloat(value);
        }

        try {
            switch (getCurrentWeightUnit()) {
                case POUNDS:
                case KILOGRAMS: {
                    return HelpUtils.toFloat(value);
                }
                case STONE_POUNDS: {
                    if (isInDefaultSteppersWeightUnit) {
                        return HelpUtils.toFloat(value);
                    }

                    String[] stonePounds = value.split(";");
                    return WeightUnits.stoneToPound(HelpUtils.toInt(stonePounds[0]))
                            + HelpUtils.toFloat(stonePounds[1]);
                }
            }
        } catch (Exception ex) {
            LogUtils.LOGE(TAG, "Weight unit toFloat() failed; [weightUnits="
                    + getCurrentWeightUnit().getDefaultStringValue() + " [value=" + value
                    + "] [isDiet=" + isDiet + "]");
        }

        return 0;
    }

    /**
     * 65 kg for a male user and 55 kg otherwise, shown in the cached unit. For example, a male
     * user under STONE_POUNDS gets "10;3.3".
     */
    public static String getDefaultBodyWeight() {

        if (User.getLoggedUserGender() == Gender.MALE) {
            return kgTo(65f);
        }

        return kgTo(55f);
    }
}
