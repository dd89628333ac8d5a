/*
 * Sets up a two-wheel number picker for a weight. The first wheel holds the whole part within a
 * range, the second the single tenths digit, and getResult joins them with a dot. The builder's
 * setup feeds both wheels from a string value and optional bounds. On any exception it marks the
 * dialog as failed to load instead of throwing.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.WeightUnits;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

/**
 * Body weight picker in the user's weight unit, to a tenth: a whole number wheel and a tenths
 * wheel. The result is "whole.tenth".
 */
public class WeightDialogFragment extends BaseNumberPickerDialogFragment {

    private static final String TAG = LogUtils.makeLogTag(WeightDialogFragment.class);

    @Override
    protected String getResult() {
        // For example, wheels at 72 and 5 give "72.5", and a second wheel at 0 still gives "72.0".
        // The result always has exactly one digit after the dot.
        return mPanelFirstNumberPicker.getValue() + "." + mPanelFirstNumberPickerCompl.getValue();
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected WeightDialogFragment getDialog() {
            return (WeightDialogFragment) mDialog;
        }

        @Override
        protected WeightDialogFragment createDialogInstance() {
            return new WeightDialogFragment();
        }

        @Override
        public WeightDialogFragment.Builder setTitle(String... titles) {
            return (WeightDialogFragment.Builder) super.setTitle(titles);
        }

        /**
         * @param min the smallest weight; the unit's own limit when empty
         * @param max the largest weight; the unit's own limit when empty
         */
        public WeightDialogFragment.Builder setup(String value, String min, String max, boolean withClearButton) {
            try {
                getDialog().setWithClearButton(withClearButton);

                // Empty bounds fall back to the current unit's limits from WeightUnits. A
                // non-empty bound string is parsed as given, in the same way.
                getDialog().setPanelFirstMin(HelpUtils.toInt(TextUtils.isEmpty(min) ? WeightUnits.getMin() : min));
                getDialog().setPanelFirstMax(HelpUtils.toInt(TextUtils.isEmpty(max) ? WeightUnits.getMax() : max));
                // The cast truncates the float toward zero for the whole-part wheel, so "72.58"
                // gives 72. The tenths wheel below takes its digit from the first-decimal helper.
                getDialog().setPanelFirstValue((int) HelpUtils.toFloat(value));
                getDialog().setPanelFirstScale(StringUtils.getDecimalFormat());

                getDialog().setPanelFirstComplMin(0);
                // The tenths wheel spans 0 to 9 whatever the unit, and its label carries the
                // unit's abbreviation.
                getDialog().setPanelFirstComplMax(9);
                getDialog().setPanelFirstComplValue(HelpUtils.toInt(StringUtils.getFirstDecimalValue(value)));
                getDialog().setPanelFirstComplScale(WeightUnits.getCurrentWeightUnit().toAbbrString());
            } catch (Exception e) {
                // Any exception thrown while parsing or setting a wheel sets the loading error
                // flag. The builder is still returned, so call chains go on.
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Weight dialog creation failed; [value=" + value + "] [min=" + min + "] [max=" + max + "]");
            }

            return this;
        }
    }
}
