/*
 * Specializes the energy edit-text dialog for step counts. The result is the raw typed text, and
 * the digit limit follows from the maximum value. The nested Builder sets the minimum, maximum,
 * clear button, initial value and a lowercase steps unit label on the dialog it creates.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.LogUtils;

public class StepsCountEditTextDialogFragment extends EnergyEditTextDialogFragment
{
    private static final String TAG = LogUtils.makeLogTag(StepsCountEditTextDialogFragment.class);

    @Override
    protected String getResult()
    {
        // Returns the text as typed, without parsing it into a number.
        return mValueEditText.getText().toString();
    }

    @Override
    protected int maxDigits()
    {
        // The digit limit is the decimal length of the maximum; for example, a maximum of 50000
        // allows 5 digits.
        return Integer.toString(mMaxValue).length();
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends EnergyEditTextDialogFragment.Builder {
        public Builder(FragmentActivity context) {
            super(context);
        }

        @Override
        protected StepsCountEditTextDialogFragment createDialogInstance() {
            return new StepsCountEditTextDialogFragment();
        }

        @Override
        protected StepsCountEditTextDialogFragment getDialog() {
            return (StepsCountEditTextDialogFragment) mDialog;
        }

        @Override
        public StepsCountEditTextDialogFragment.Builder setTitle(String title) {
            return (Builder) super.setTitle(title);
        }

        public StepsCountEditTextDialogFragment.Builder setup(String value, int minValue, int maxValue,
                                                      boolean withClearButton) {
            getDialog().setMaxValue(maxValue);
            getDialog().setMinValue(minValue);
            getDialog().setWithClearButton(withClearButton);

            getDialog().setValue(value);
            // The unit label is the localized steps string, lowercased in the default locale.
            getDialog().setScale(getContext().getString(R.string.steps).toLowerCase());

            return this;
        }
    }
}
