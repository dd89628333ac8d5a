/*
 * Shows a number picker dialog on the base picker's first panel, with an optional second picker
 * that holds one decimal digit. Builder.setup takes string inputs for value, min, max and scale,
 * and the shorter overloads all pass down to the ten-argument version. That version writes the
 * options onto the dialog through getDialog(). getResult later reads the pickers back and joins
 * the whole part and, when decimals are enabled, the digit with a dot. A failure during setup does
 * not throw: it marks the dialog with a loading error and logs the inputs.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.util.HelpUtils;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;

/*******************************
 *       Number picker :       *
 *      - 0 - - - - - - +      *
 *******************************/
public class NumberPickerDialogFragment extends BaseNumberPickerDialogFragment {

    /*****************************
     * Members
     ****************************/
    @SuppressWarnings({"unused"})
    private static final String TAG = LogUtils.makeLogTag(NumberPickerDialogFragment.class);

    // Options
    private boolean mWithDecimal = false;

    /*****************************
     * Setters / getters
     ****************************/
    boolean withDecimal() {
        return mWithDecimal;
    }

    /**
     * Set by Builder.setup before the dialog is shown; getResult reads it to decide whether the
     * digit picker is part of the value.
     */
    void setWithDecimal(boolean withDecimal) {
        mWithDecimal = withDecimal;
    }

    /*****************************
     * Dialog elements creation
     ****************************/
    @Override
    protected String getResult() {
        // The whole part comes from the first picker. For example, 12 on the first picker and 5 on
        // the digit picker gives "12.5" with decimals and "12" without.
        int first = mPanelFirstNumberPicker.getValue();

        // The decimal picker is only read when decimals are enabled
        return first + (withDecimal() ? "." + mPanelFirstNumberPickerCompl.getValue() : "");
    }

    /************************************************************************************************************************************
     * Builder
     ***********************************************************************************************************************************/
    public static class Builder extends BaseNumberPickerDialogFragment.Builder {

        /*****************************
         * Constructors
         ****************************/
        public Builder(FragmentActivity context) {
            super(context);
        }

        /***********************************************************************************************************************
         * Accessors
         **********************************************************************************************************************/
        @Override
        protected NumberPickerDialogFragment getDialog() {
            // This cast holds because createDialogInstance below builds a
            // NumberPickerDialogFragment.
            return (NumberPickerDialogFragment) mDialog;
        }

        @Override
        protected NumberPickerDialogFragment createDialogInstance() {
            return new NumberPickerDialogFragment();
        }

        @Override
        public NumberPickerDialogFragment create() {
            // The covariant overrides cast the base results so that chained calls keep this
            // subclass type and its setup overloads.
            return (NumberPickerDialogFragment) super.create();
        }

        @Override
        public NumberPickerDialogFragment.Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            return (NumberPickerDialogFragment.Builder) super.setOnActionDialogSelectedListener(listener);
        }

        @Override
        public NumberPickerDialogFragment.Builder setTitle(String ...title) {
            return (NumberPickerDialogFragment.Builder) super.setTitle(title);
        }

        /***********************************************************************************************************************
         * Setup
         **********************************************************************************************************************/
        public NumberPickerDialogFragment.Builder setup(String value, String min, String max, String scale, boolean withClearButton) {
            // Plain integer picker with no additional buttons, no default value and no checkbox
            // text.
            return setup(value, min, max, scale, (ArrayList<AdditionalButton>) null, null, withClearButton, null);
        }

        public NumberPickerDialogFragment.Builder setup(String value, String min, String max, String scale, String headerInfoMessage, boolean withDecimal, boolean withClearButton) {
            // Decimal-capable variant with a header message and no additional buttons or default
            // value.
            return setup(value, min, max, scale, null, null, headerInfoMessage, withDecimal, withClearButton, null);
        }

        public NumberPickerDialogFragment.Builder setup(String value, String min, String max, String scale, String defaultValue, boolean withClearButton) {
            return setup(value, min, max, scale, null, defaultValue, withClearButton, null);
        }

        public NumberPickerDialogFragment.Builder setup(String value, String min, String max, String scale, ArrayList<AdditionalButton> additionalButtons, String defaultValue, boolean withClearButton, String checkboxButtonText) {
            // Decimals are always off and there is no header message on this path.
            return setup(value, min, max, scale, additionalButtons, defaultValue, null, false, withClearButton, checkboxButtonText);
        }

        public NumberPickerDialogFragment.Builder setup(String value, String min, String max, String scale, ArrayList<AdditionalButton> additionalButtons, String defaultValue, String headerInfoMessage, boolean withDecimal, boolean withClearButton, String checkboxButtonText) {
            try {
                getDialog().setWithClearButton(withClearButton);
                getDialog().setCheckboxButtonText(checkboxButtonText);

                // An empty or null value falls back to defaultValue. If both are empty, the picker
                // value is never set and keeps whatever the dialog already had.
                if (TextUtils.isEmpty(value)) {
                    value = defaultValue;
                }

                getDialog().setWithDecimal(withDecimal);

                if (TextUtils.isEmpty(value) == false) {
                    // The whole part and the first decimal digit are loaded into separate pickers;
                    // getResult joins them again with a dot.
                    getDialog().setPanelFirstValue(HelpUtils.toInt(value));
                    if (withDecimal) {
                        getDialog().setPanelFirstComplValue(HelpUtils.toInt(StringUtils.getFirstDecimalValue(value)));
                    }
                }

                getDialog().setPanelFirstMin(HelpUtils.toInt(min));
                getDialog().setPanelFirstMax(HelpUtils.toInt(max));

                // The digit picker is fixed to 0–9, so the result never carries more than one
                // decimal place.
                if (withDecimal) {
                    getDialog().setPanelFirstComplMin(0);
                    getDialog().setPanelFirstComplMax(9);
                }

                // With decimals, the first picker shows the locale decimal separator as its scale.
                // The caller's scale moves to the digit picker, so a unit appears after the
                // decimal digit rather than between the two parts.
                if (withDecimal == false) {
                    getDialog().setPanelFirstScale(scale);
                } else {
                    getDialog().setPanelFirstScale(StringUtils.getDecimalFormat());
                    getDialog().setPanelFirstComplScale(scale);
                }

                getDialog().setPanelFirstHeaderInfoMessage(headerInfoMessage);
            } catch (Exception e) {
                // Any exception in the steps above, including parsing min, max or value, ends up
                // here. The builder is still returned, and the dialog carries the error flag.
                getDialog().setLoadingError(true);
                LogUtils.LOGE(TAG, "Number picker dialog creation failed; [value=" + value + "] [min=" + min + "] [max=" + max + "] [scale=" + scale + "]");
            }

            // Kept outside the try, so additional buttons are attached even when parsing failed.
            getDialog().setPanelFirstAdditionalButtons(additionalButtons);
            return this;
        }
    }
}
