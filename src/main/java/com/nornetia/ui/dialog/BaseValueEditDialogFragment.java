package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * Base of the dialogs that edit one value in a text field beside its unit, with cancel, clear and
 * OK buttons; the keyboard's done key acts as the OK button, and the keyboard shows at once.
 */
public abstract class BaseValueEditDialogFragment extends BaseDialogFragment {

    /**
     * What the cancel and clear buttons report; each dialog's listener adds its OK button.
     */
    public interface OnValueEditListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onNegativeClick();

        void onClearClick();
    }

    protected String mTitleText;
    protected String mValueText;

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

        // setupValueViews runs before the value goes in, so the input type and filters are in
        // place when the text is set and selected.
        setupValueViews();
        if (!TextUtils.isEmpty(mValueText)) {
            mValueEditText.setText(mValueText);
            // With the whole value selected, the first keystroke replaces it.
            mValueEditText.selectAll();
        }

        mValueEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mValueEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Enter on a hardware keyboard arrives as a key event, while the soft keyboard's done
            // key arrives as IME_ACTION_DONE. Both run the OK button's action.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                mPositiveButton.callOnClick();
            }
            // Returning false leaves the event unconsumed, so the default editor handling still
            // runs.
            return false;
        });

        mNegativeButton.setText(getString(R.string.cancel));
        mNegativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }
            // The dialog closes even when no listener is set.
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
        mPositiveButton.setOnClickListener(v -> onPositiveButtonClick());

        // The keyboard is requested 150 ms later. isAdded skips the request when the fragment was
        // removed in the meantime.
        mValueEditText.postDelayed(() -> {
            if (isAdded()) {
                UIUtils.showKeyboard(mValueEditText, getActivity());
            }
        }, 150);

        return view;
    }

    /**
     * Sets the input type, filters and unit; called before the value is put in the field.
     */
    protected abstract void setupValueViews();

    /**
     * Runs for the OK button and for the done key. Unlike cancel and clear, the base does not
     * dismiss after it.
     */
    protected abstract void onPositiveButtonClick();

    /**
     * The text typed, empty when there is none.
     */
    protected String getValueText() {
        // getText may be null, so callers always get a string.
        return mValueEditText.getText() != null ? mValueEditText.getText().toString() : "";
    }

    @Override
    protected OnValueEditListener getListener() {
        // mListener must implement OnValueEditListener, or this cast throws ClassCastException.
        return (OnValueEditListener) mListener;
    }
}
