package com.nornetia.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.EnergyUnits;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

/**
 * Whole number input for an energy. The value comes in and goes out in kilocalories and is shown
 * in the user's energy unit; a value outside the min and max is refused.
 */
public class EnergyEditTextDialogFragment extends BaseDialogFragment {

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick(String value);

        void onNegativeClick();

        void onClearClick();
    }

    protected String mTitleText;
    protected String mValueText;
    protected String mScaleText;
    protected int mMinValue = 0;
    protected int mMaxValue = Integer.MAX_VALUE;
    protected int mMaxDigits = 5;

    protected AppCompatTextView mTitleTextView;
    protected AppCompatEditText mValueEditText;
    protected AppCompatTextView mScaleTextView;
    protected AppCompatTextView mNegativeButton;
    protected AppCompatTextView mPositiveButton;
    protected AppCompatTextView mClearButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_value_edit, container);

        mTitleTextView = view.findViewById(R.id.title);
        mValueEditText = view.findViewById(R.id.value);
        mScaleTextView = view.findViewById(R.id.scale);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mPositiveButton = view.findViewById(R.id.positive_button);
        mClearButton = view.findViewById(R.id.clear_button);

        mTitleTextView.setText(mTitleText);
        mScaleTextView.setText(mScaleText);

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        mValueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxDigits())});
        if (!TextUtils.isEmpty(mValueText)) {
            mValueEditText.setText(mValueText);
            mValueEditText.selectAll();
        }

        mValueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mValueEditText.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                mPositiveButton.callOnClick();
            }
            return false;
        });

        mNegativeButton.setText(getString(R.string.cancel));
        mNegativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }
            dismiss();
        });

        mClearButton.setText(getString(R.string.clear));
        mClearButton.setVisibility(mWithClearButton ? View.VISIBLE : View.GONE);
        mClearButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onClearClick();
            }
            dismiss();
        });

        mPositiveButton.setText(getString(R.string.ok));
        mPositiveButton.setOnClickListener(v -> {
            if (checkValidity()) {
                if (getListener() != null) {
                    getListener().onPositiveClick(getResult());
                }
                dismiss();
            }
        });

        mValueEditText.postDelayed(() -> {
            if (isAdded()) {
                UIUtils.showKeyboard(mValueEditText, getActivity());
            }
        }, 150);

        return view;
    }

    /**
     * An empty field is accepted and gives an empty result.
     */
    private boolean checkValidity() {
        String text = mValueEditText.getText() != null ? mValueEditText.getText().toString() : "";
        if (TextUtils.isEmpty(text)) {
            return true;
        }

        int value = HelpUtils.toInt(text);
        if (value < mMinValue || value > mMaxValue) {
            mValueEditText.setError(getString(R.string.value_out_of_range, mMinValue, mMaxValue));
            return false;
        }
        return true;
    }

    /**
     * The input converted back to kilocalories.
     */
    protected String getResult() {
        String text = mValueEditText.getText() != null ? mValueEditText.getText().toString() : "";
        if (TextUtils.isEmpty(text) || EnergyUnits.getCurrentEnergyUnit() == EnergyUnits.KILOCALORIES) {
            return text;
        }
        return Integer.toString(Math.round(HelpUtils.toFloat(text) / EnergyUnits.kcalToKj(1f)));
    }

    protected int maxDigits() {
        return mMaxDigits;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener) mListener;
    }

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
            return setup(energyKcal, null, 0, Integer.MAX_VALUE, 5, withClearButton);
        }

        /**
         * @param energyKcal the value in kilocalories
         * @param scale      the unit shown beside the value; the user's energy unit when null
         */
        public Builder setup(String energyKcal, String scale, int minValue, int maxValue, int maxDigits, boolean withClearButton) {
            getDialog().setValue(TextUtils.isEmpty(energyKcal) ? null : EnergyUnits.kcalTo(energyKcal));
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
