/*
 * Builds a number picker dialog for a height in the current height unit, using the first panel of
 * the base picker and, for two values, the second one too. The Builder's setup reads the min, max
 * and starting values as strings. When the unit is feet and inches and inches only was not asked
 * for, it splits each value into feet and inches; otherwise it rounds it to a whole number.
 * getResult reads the panels back: feet and inches are joined by ";" and a second value follows
 * after "_". A failure while reading the inputs flags the dialog with a loading error instead of
 * throwing.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.HeightUnits;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;

/**
 * Body height (or measure) picker in the user's height unit: centimeters, feet and inches, or
 * inches only. With a second value (a measure taken on both sides), a second panel follows and
 * the result is "first_second".
 */
public class HeightDialogFragment extends BaseNumberPickerDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(HeightDialogFragment.class);

    /**
     * Set by setup and read by getResult, so they must match the panels that setup filled: the
     * complement pickers are read into the result only when mWithFeet is true.
     */
    private boolean mWithFeet = false;
    private boolean mWithSecondValue = false;

    @Override
    protected String getResult() {
        // Example: in feet and inches with 5 and 11 on the first panel and 6 and 0 on the second,
        // the result is "5;11_6;0"; in centimeters with 180 on one panel it is "180".
        String result = getValue(mPanelFirstNumberPicker.getValue(), mPanelFirstNumberPickerCompl.getValue());

        if (mWithSecondValue) {
            result += "_" + getValue(mPanelSecondNumberPicker.getValue(), mPanelSecondNumberPickerCompl.getValue());
        }

        return result;
    }

    /**
     * In feet and inches the value is "feet;inches", as the height units read it.
     */
    private String getValue(int value, int compl) {
        return mWithFeet ? value + ";" + compl : Integer.toString(value);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected HeightDialogFragment getDialog() {
            return (HeightDialogFragment) mDialog;
        }

        @Override
        protected HeightDialogFragment createDialogInstance() {
            return new HeightDialogFragment();
        }

        /**
         * Narrows the return type so chained calls keep this Builder's setup methods.
         */
        @Override
        public HeightDialogFragment.Builder setTitle(String... titles) {
            return (HeightDialogFragment.Builder) super.setTitle(titles);
        }

        /**
         * One value only: secondValue is null, and withSecondValue is false, so the second panel
         * stays unset.
         */
        public HeightDialogFragment.Builder setup(String value, String min, String max, boolean withOnlyInches) {
            return setup(value, null, min, max, withOnlyInches, false);
        }

        /**
         * Both values share the same min, max and scale; only their starting values differ.
         */
        public HeightDialogFragment.Builder setup(String value, String secondValue, String min, String max, boolean withOnlyInches) {
            return setup(value, secondValue, min, max, withOnlyInches, true);
        }

        /**
         * @param min the smallest value, in the unit's format; the unit's own limit when empty
         * @param max the largest value, in the unit's format; the unit's own limit when empty
         */
        private HeightDialogFragment.Builder setup(String value, String secondValue, String min, String max, boolean withOnlyInches, boolean withSecondValue) {
            try {
                // Feet and inches are split only when the current unit is feet and inches and the
                // caller did not ask for inches only; otherwise a single whole number fills each
                // panel.
                boolean withFeet = HeightUnits.getCurrentHeightUnit() == HeightUnits.FEET_INCHES && !withOnlyInches;
                getDialog().mWithFeet = withFeet;
                getDialog().mWithSecondValue = withSecondValue;

                // An empty or null limit falls back to the unit's own limit, chosen with the same
                // withOnlyInches flag as the scale.
                String minValue = TextUtils.isEmpty(min) ? HeightUnits.getMin(withOnlyInches) : min;
                String maxValue = TextUtils.isEmpty(max) ? HeightUnits.getMax(withOnlyInches) : max;
                String scale = HeightUnits.getCurrentHeightUnit().toAbbrString(withOnlyInches);

                if (withFeet) {
                    // The feet picker's range comes from the feet part of min and max, while the
                    // inch picker spans 0 to MAX_INCHES_VALUE - 1 whatever the limits' inch parts
                    // are.
                    getDialog().setPanelFirstMin(HelpUtils.toInt(HeightUnits.getFeet(minValue)));
                    getDialog().setPanelFirstMax(HelpUtils.toInt(HeightUnits.getFeet(maxValue)));
                    getDialog().setPanelFirstValue(HelpUtils.toInt(HeightUnits.getFeet(value)));
                    getDialog().setPanelFirstComplMin(0);
                    getDialog().setPanelFirstComplMax(HeightUnits.MAX_INCHES_VALUE - 1);
                    getDialog().setPanelFirstComplValue(HelpUtils.toInt(HeightUnits.getInches(value)));
                    getDialog().setPanelFirstScale(scale);
                } else {
                    // Other units go through a float and are rounded to the nearest whole number,
                    // so 175.6 gives 176 and 175.4 gives 175.
                    getDialog().setPanelFirstMin(Math.round(HelpUtils.toFloat(minValue)));
                    getDialog().setPanelFirstMax(Math.round(HelpUtils.toFloat(maxValue)));
                    getDialog().setPanelFirstValue(Math.round(HelpUtils.toFloat(value)));
                    getDialog().setPanelFirstScale(scale);
                }

                // The second panel reuses the first panel's min, max and scale; only its starting
                // value comes from secondValue.
                if (withSecondValue) {
                    if (withFeet) {
                        getDialog().setPanelSecondMin(HelpUtils.toInt(HeightUnits.getFeet(minValue)));
                        getDialog().setPanelSecondMax(HelpUtils.toInt(HeightUnits.getFeet(maxValue)));
                        getDialog().setPanelSecondValue(HelpUtils.toInt(HeightUnits.getFeet(secondValue)));
                        getDialog().setPanelSecondComplMin(0);
                        getDialog().setPanelSecondComplMax(HeightUnits.MAX_INCHES_VALUE - 1);
                        getDialog().setPanelSecondComplValue(HelpUtils.toInt(HeightUnits.getInches(secondValue)));
                    } else {
                        getDialog().setPanelSecondMin(Math.round(HelpUtils.toFloat(minValue)));
                        getDialog().setPanelSecondMax(Math.round(HelpUtils.toFloat(maxValue)));
                        getDialog().setPanelSecondValue(Math.round(HelpUtils.toFloat(secondValue)));
                    }
                    getDialog().setPanelSecondScale(scale);
                }
            } catch (Exception e) {
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Height dialog creation failed; [value=" + value + "] [min=" + min + "] [max=" + max + "]");
            }

            return this;
        }
    }
}
