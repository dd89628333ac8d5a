package com.nornetia.ui.dialog;

import android.os.Bundle;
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
import com.nornetia.model.DistanceUnits;
import com.nornetia.util.UIUtils;

/**
 * Distance input in meters or in the user's long distance unit; a tap on the unit switches
 * between the two, and the unit chosen is returned with the value.
 */
public class DistanceEditTextDialogFragment extends BaseDialogFragment {

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick(String value, boolean isMeters);

        void onNegativeClick();

        void onClearClick();
    }

    private String mTitleText;
    private String mValueText;
    private boolean mIsMeters = false;

    AppCompatTextView mTitleTextView;
    AppCompatEditText mValueEditText;
    AppCompatTextView mScaleTextView;
    AppCompatTextView mNegativeButton;
    AppCompatTextView mPositiveButton;
    AppCompatTextView mClearButton;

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

        mValueEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (!TextUtils.isEmpty(mValueText)) {
            mValueEditText.setText(mValueText);
            mValueEditText.selectAll();
        }

        refreshScale();
        mScaleTextView.setOnClickListener(v -> {
            mIsMeters = !mIsMeters;
            refreshScale();
        });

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
            if (getListener() != null) {
                getListener().onPositiveClick(mValueEditText.getText() != null ? mValueEditText.getText().toString() : "", mIsMeters);
            }
            dismiss();
        });

        mValueEditText.postDelayed(() -> {
            if (isAdded()) {
                UIUtils.showKeyboard(mValueEditText, getActivity());
            }
        }, 150);

        return view;
    }

    private void refreshScale() {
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
