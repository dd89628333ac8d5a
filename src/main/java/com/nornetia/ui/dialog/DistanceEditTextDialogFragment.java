/*
 * Shows a dialog for typing a decimal distance beside a unit label that the user can tap to switch
 * between meters and the user's long distance unit. The Builder writes the starting text, unit
 * flag and clear-button option straight into a new fragment, and wires the activity as listener
 * when it implements the interface. The label is drawn from the flag once at setup and again after
 * each tap. OK passes the typed text unchanged, with the flag, to the listener and closes the
 * dialog.
 */
package com.nornetia.ui.dialog;

import android.text.InputType;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.DistanceUnits;

/**
 * Distance input in meters or in the user's long distance unit; a tap on the unit switches
 * between the two, and the unit chosen is returned with the value.
 */
public class DistanceEditTextDialogFragment extends BaseValueEditDialogFragment {

    /**
     * The value is the text exactly as typed, with no unit conversion; isMeters tells which of the
     * two units it is in.
     */
    public interface OnActionDialogSelectedListener extends BaseValueEditDialogFragment.OnValueEditListener {
        void onPositiveClick(String value, boolean isMeters);
    }

    /**
     * False means the long distance unit. Builder.setup sets the starting value, and each tap on
     * the unit label flips it.
     */
    private boolean mIsMeters = false;

    @Override
    protected void setupValueViews() {
        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Drawn once before the click listener is attached, so the label matches the flag given to
        // the Builder.
        refreshScale();
        mScaleTextView.setOnClickListener(v -> {
            mIsMeters = !mIsMeters;
            refreshScale();
        });
    }

    @Override
    protected void onPositiveButtonClick() {
        if (getListener() != null) {
            // With text "2.5" and the flag false, the listener gets "2.5" and false, meaning 2.5
            // in the long distance unit.
            getListener().onPositiveClick(getValueText(), mIsMeters);
        }
        // The dialog closes whether or not a listener is set.
        dismiss();
    }

    private void refreshScale() {
        // The label comes from the user's current distance unit, with the flag choosing between
        // its meter form and its long form.
        mScaleTextView.setText(DistanceUnits.getCurrentDistanceUnit().toAbbrString(mIsMeters));
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // An activity that implements the listener is used by default; a later
            // setOnActionDialogSelectedListener call replaces it.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected DistanceEditTextDialogFragment getDialog() {
            return (DistanceEditTextDialogFragment) mDialog;
        }

        @Override
        protected DistanceEditTextDialogFragment createDialogInstance() {
            return new DistanceEditTextDialogFragment();
        }

        @Override
        public DistanceEditTextDialogFragment create() {
            return (DistanceEditTextDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        /**
         * Writes into the fragment's fields; withClearButton is passed on to the base class.
         */
        public Builder setup(String value, boolean isMeters, boolean withClearButton) {
            getDialog().mValueText = value;
            getDialog().mIsMeters = isMeters;
            getDialog().setWithClearButton(withClearButton);
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
