/*
 * Takes a whole-number energy that arrives and leaves in kilocalories but is typed in the user's
 * energy unit. Builder.setup converts the starting kilocalories into the current unit for display.
 * On OK, checkValidity converts the input back through getResult and checks it against the min and
 * max. A valid value goes to the listener as a kilocalorie string and closes the dialog, while an
 * invalid one marks the field with an error and keeps the dialog open. The package-private setters
 * are how the Builder fills the fragment.
 */
package com.nornetia.ui.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.util.HelpUtils;

/**
 * Whole number input for an energy. The value comes in and goes out in kilocalories and is shown
 * in the user's energy unit; a value outside the min and max is refused.
 */
public class EnergyEditTextDialogFragment extends BaseValueEditDialogFragment {

    public interface OnActionDialogSelectedListener extends BaseValueEditDialogFragment.OnValueEditListener {
        void onPositiveClick(String value);
    }

    /**
     * Unit label beside the field; the Builder puts the user's energy unit abbreviation here when
     * it is given null.
     */
    protected String mScaleText;
    /**
     * The bounds are in kilocalories, because they are compared with the converted result and not
     * with the typed text; by default any non-negative value passes.
     */
    protected int mMinValue = 0;
    protected int mMaxValue = Integer.MAX_VALUE;
    /**
     * Limits the number of characters typed; with the default of 5 the largest enterable number is
     * 99999.
     */
    protected int mMaxDigits = 5;

    @Override
    protected void setupValueViews() {
        mScaleTextView.setText(mScaleText);

        // Number input without the decimal or signed flags, so only whole, unsigned numbers can be
        // typed.
        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Reads the limit through maxDigits(), which a subclass can override in place of the
        // field.
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits())});
    }

    @Override
    protected void onPositiveButtonClick() {
        // When the check fails the dialog stays open and the field shows its error.
        if (checkValidity()) {
            if (getListener() != null) {
                getListener().onPositiveClick(getResult());
            }
            dismiss();
        }
    }

    /**
     * An empty field is accepted and gives an empty result.
     */
    private boolean checkValidity() {
        String text = getValueText();
        // An empty field skips the range check, so an empty string is reported and a min above 0
        // does not make a value required.
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        // The comparison uses the value converted to kilocalories, so a kilojoule input is checked
        // against kilocalorie bounds.
        int value = HelpUtils.toInt(getResult());
        if (value < mMinValue || value > mMaxValue) {
            // The error message is formatted with the min and the max.
            mValueEditText.setError(getString(R.string.value_out_of_range, mMinValue, mMaxValue));
            return false;
        }
        return true;
    }

    /**
     * The input converted back to kilocalories.
     */
    protected String getResult() {
        String text = getValueText();
        // Empty text is returned as is, and with kilocalories as the unit the text needs no
        // conversion.
        if (TextUtils.isEmpty(text) || EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES) {
            return text;
        }
        // Any unit other than kilocalories is divided by kcalToKj(1f) and rounded to the nearest
        // whole number; if that call gives 4.184, an input of 1000 becomes round(239.0) = 239.
        return Integer.toString(Math.round(HelpUtils.toFloat(text) / EnergyUnits.kcalToKj(1f)));
    }

    protected int maxDigits() {
        return mMaxDigits;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

    /**
     * These package-private setters only store values, which are read later when the views are set
     * up.
     */
    void setTitle(String title) {
        mTitleText = title;
    }

    void setValue(String value) {
        mValueText = value;
    }

    void setScale(String scale) {
        mScaleText = scale;
    }

    void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }

    void setMaxDigits(int maxDigits) {
        mMaxDigits = maxDigits;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected EnergyEditTextDialogFragment getDialog() {
            return (EnergyEditTextDialogFragment) mDialog;
        }

        @Override
        protected EnergyEditTextDialogFragment createDialogInstance() {
            return new EnergyEditTextDialogFragment();
        }

        @Override
        public EnergyEditTextDialogFragment create() {
            return (EnergyEditTextDialogFragment) super.create();
        }

        protected Context getContext() {
            return mActivity;
        }

        public Builder setTitle(String title) {
            getDialog().setTitle(title);
            return this;
        }

        public Builder setup(String energyKcal, boolean withClearButton) {
            // Short form: unit label from the user's setting, a range of 0 to Integer.MAX_VALUE,
            // and at most 5 digits.
            return setup(energyKcal, null, 0, Integer.MAX_VALUE, 5, withClearButton);
        }

        /**
         * @param energyKcal the value in kilocalories
         * @param scale      the unit shown beside the value; the user's energy unit when null
         */
        public Builder setup(String energyKcal, String scale, int minValue, int maxValue, int maxDigits, boolean withClearButton) {
            // A null or empty value leaves the field empty; otherwise the kilocalories are
            // converted into the user's unit for display.
            getDialog().setValue(TextUtils.isEmpty(energyKcal) ? null : EnergyUnits.kcalTo(energyKcal));
            // A null scale falls back to the abbreviation of the user's current energy unit.
            getDialog().setScale(scale != null ? scale : EnergyUnits.getCurrentEnergyUnit().toAbbrString());
            getDialog().setMinValue(minValue);
            getDialog().setMaxValue(maxValue);
            getDialog().setMaxDigits(maxDigits);
            getDialog().setWithClearButton(withClearButton);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
