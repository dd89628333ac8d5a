package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.ui.widget.ExtendEditText;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

public class TextDialogFragment extends BaseDialogFragment {
    private String mTitleText;
    private String mSubtitleText;
    private String mText;
    private String mTextHint;
    private boolean mIsPhoneNumber;
    /**
     * Applied as a LengthFilter only for non-phone input; such callers need to set it, because a
     * LengthFilter of 0 accepts no characters.
     */
    private int mMaxChars;
    private int mMinChars;
    /**
     * Zero turns the minimum-length check off entirely, whatever mMinChars holds.
     */
    private int mErrorMinCharsResId;
    private int mErrorTextsForbiddenResId;
    private FormatInputFilter mFormatInputFilter;
    private ArrayList<String> mTextsForbidden;
    private String mHelpMessageTitle;
    /**
     * A non-empty value puts the dialog into help mode when its view is created; mHelpMessageTitle
     * only takes effect together with it.
     */
    String mHelpMessageDesc;

    AppCompatTextView mTitleTextView;
    AppCompatTextView mSubtitleTextView;
    ExtendEditText mEditText;
    AppCompatTextView mNegativeButton;
    AppCompatTextView mPositiveButton;
    AppCompatTextView mInfoMessageTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResource(), container);

        mTitleTextView = view.findViewById(R.id.title);
        mSubtitleTextView = view.findViewById(R.id.subtitle);
        mEditText = view.findViewById(R.id.text);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mPositiveButton = view.findViewById(R.id.positive_button);
        mInfoMessageTextView = view.findViewById(R.id.info_message);

        mTitleTextView.setText(mTitleText);

        // The subtitle view is optional in the layout, and an empty subtitle hides it instead of
        // leaving a blank line.
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setText(mSubtitleText);
            mSubtitleTextView.setVisibility(TextUtils.isEmpty(mSubtitleText) ? View.GONE : View.VISIBLE);
        }

        mNegativeButton.setText(getString(R.string.cancel));
        // Cancel notifies the listener if one is set, then dismisses with no validation.
        mNegativeButton.setOnClickListener(view1 -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }

            dismiss();
        });

        if (mPositiveButton != null) {
            mPositiveButton.setText(getString(R.string.ok));
            mPositiveButton.setOnClickListener(mOnClickPositiveButton);
        }

        if (mEditText != null) {
            mEditText.setHint(mTextHint);

            // Prefilled text ends up fully selected, so the first keystroke replaces it.
            if (!TextUtils.isEmpty(mText)) {
                mEditText.setText(mText);
                mEditText.setSelection(mEditText.getText().length());
                mEditText.selectAll();
            }

            // Phone mode uses the platform formatting watcher and phone keyboard and skips the
            // length filter, so mMaxChars has no effect there.
            if (mIsPhoneNumber) {
                mEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
                mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxChars)});
            }

            mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            // Done or an Enter key event goes through the same path as tapping OK, validation
            // included. Returning false leaves the action unconsumed, so default editor handling
            // still runs.
            mEditText.setOnEditorActionListener((v, actionId, event) -> {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    mPositiveButton.callOnClick();
                }

                return false;
            });
        }

        if (!TextUtils.isEmpty(mHelpMessageDesc)) {
            if (!TextUtils.isEmpty(mHelpMessageTitle)) {
                mTitleTextView.setText(mHelpMessageTitle);
            }

            mInfoMessageTextView.setText(mHelpMessageDesc);
            mInfoMessageTextView.setVisibility(View.VISIBLE);
            mEditText.setVisibility(View.GONE);
            mNegativeButton.setVisibility(View.GONE);
            mPositiveButton.setText(getString(R.string.i_understood));
            mPositiveButton.setOnClickListener(mOnClickIUnderstoodButton);
        } else {
            showKeyboard();
        }

        return view;
    }

    //region Methods
    int getLayoutResource() {
        return R.layout.dialog_text;
    }

    /**
     * Undoes help mode: restores the title, input, Cancel and OK wiring set up in onCreateView,
     * runs the subclass hook, then shows the keyboard that help mode held back.
     */
    private final View.OnClickListener mOnClickIUnderstoodButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mTitleTextView.setText(mTitleText);
            mEditText.setVisibility(View.VISIBLE);
            mNegativeButton.setVisibility(View.VISIBLE);
            mInfoMessageTextView.setVisibility(View.GONE);
            mPositiveButton.setText(getString(R.string.ok));
            mPositiveButton.setOnClickListener(mOnClickPositiveButton);

            onClickIUnderstoodButton();

            showKeyboard();
        }
    };

    /**
     * Empty hook, called after leaving help mode, which package subclasses can override.
     */
    void onClickIUnderstoodButton() {
    }

    private void showKeyboard() {
        if (mEditText != null) {
            // The 150 ms delay is guarded by isAdded, so a dialog dismissed in the meantime does
            // not ask for the keyboard on a detached fragment.
            mEditText.postDelayed(() -> {
                if (isAdded()) {
                    UIUtils.showKeyboard(mEditText, getActivity());
                }
            }, 150);
        }
    }

    /**
     * On failed validation the dialog stays open with the error shown on the field.
     */
    private final View.OnClickListener mOnClickPositiveButton = view -> {
        if (checkValidity()) {
            onPositiveClick();
            dismiss();
        }
    };

    /**
     * Sends the current field text, which checkValidity may already have replaced with its
     * formatted form.
     */
    void onPositiveClick() {
        if (getListener() != null) {
            getListener().onPositiveClick(mEditText.getText().toString());
        }
    }
    //endregion

    //region Validity
    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Casts the listener stored by the base class; a listener of another type would throw
        // ClassCastException here.
        return (OnActionDialogSelectedListener) mListener;
    }

    /**
     * Formatting runs first and writes back into the field, so both checks and the reported value
     * see the formatted text. At most one error is set: a failed length check skips the forbidden
     * list. For example, with mMinChars 3 and an error id set, "ab" fails; with a forbidden list
     * of "Home", input "home" fails.
     */
    private boolean checkValidity() {
        if (mFormatInputFilter != null) {
            mEditText.setText(mFormatInputFilter.format(mEditText.getText().toString()));
        }

        boolean isValid = true;

        if (mErrorMinCharsResId != 0) {
            if (mEditText.getText().length() < mMinChars) {
                mEditText.setError(getString(mErrorMinCharsResId, mMinChars));

                isValid = false;
            }
        }

        if (isValid && (mTextsForbidden != null)) {
            String textInputted = mEditText.getText().toString();

            for (String textForbidden : mTextsForbidden) {
                // Null or empty entries are skipped, and matching is whole-string and
                // case-insensitive, so "Home" does not block "Homes".
                if (!TextUtils.isEmpty(textForbidden) && textForbidden.equalsIgnoreCase(textInputted)) {
                    mEditText.setError(getString(mErrorTextsForbiddenResId));

                    isValid = false;
                    break;
                }
            }
        }

        return isValid;
    }
    //endregion

    //region Extra
    private void setTitle(String title) {
        mTitleText = title;
    }

    private void setSubtitle(String subtitle) {
        mSubtitleText = subtitle;
    }
    //endregion

    //region Limits
    private void setText(String text) {
        mText = text;
    }

    /**
     * Once set, phone mode cannot be turned back off through the Builder.
     */
    private void setPhoneNumber() {
        mIsPhoneNumber = true;
    }

    private void setTextHint(String hint) {
        mTextHint = hint;
    }

    private void setMaxChars(int maxChars) {
        mMaxChars = maxChars;
    }

    private void setMinChars(int minChars) {
        mMinChars = minChars;
    }

    private void setErrorMinCharsResId(int errorResId) {
        mErrorMinCharsResId = errorResId;
    }

    private void setErrorTextsForbiddenResId(int errorResId) {
        mErrorTextsForbiddenResId = errorResId;
    }

    private void setFormatInputFilter(FormatInputFilter filter) {
        mFormatInputFilter = filter;
    }

    private void setTextsForbidden(ArrayList<String> textsForbidden) {
        mTextsForbidden = textsForbidden;
    }

    private void setHelpMessage(String title, String message) {
        mHelpMessageTitle = title;
        mHelpMessageDesc = message;
    }

    //endregion

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        /**
         * Receives the field text after validation and any formatting.
         */
        void onPositiveClick(String input);
        void onNegativeClick();
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {
        public Builder(FragmentActivity context) {
            super(context);

            // An activity that implements the listener becomes the default one; a later
            // setOnActionDialogSelectedListener call replaces it.
            if (context instanceof OnActionDialogSelectedListener) {
                this.getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) context);
            }
        }

        @Override
        protected TextDialogFragment getDialog() {
            return (TextDialogFragment) mDialog;
        }

        @Override
        protected TextDialogFragment createDialogInstance() {
            return new TextDialogFragment();
        }

        @Override
        public TextDialogFragment create() {
            return (TextDialogFragment) super.create();
        }

        public Builder setPhoneNumber() {
            getDialog().setPhoneNumber();

            return this;
        }

        public Builder setText(String text) {
            getDialog().setText(text);

            return this;
        }

        public Builder setTitle(String title) {
            getDialog().setTitle(title);

            return this;
        }

        public Builder setSubtitle(String subtitle) {
            getDialog().setSubtitle(subtitle);

            return this;
        }

        public Builder setTextHint(String hint) {
            getDialog().setTextHint(hint);

            return this;
        }

        public Builder setMaxChars(int maxChars) {
            getDialog().setMaxChars(maxChars);

            return this;
        }

        public Builder setMinChars(int minChars) {
            getDialog().setMinChars(minChars);

            return this;
        }

        public Builder setTextsForbidden(ArrayList<String> textsForbidden) {
            getDialog().setTextsForbidden(textsForbidden);

            return this;
        }

        public Builder setErrorMinCharsResId(int errorResId) {
            getDialog().setErrorMinCharsResId(errorResId);

            return this;
        }

        public Builder setErrorTextsForbiddenResId(int errorResId) {
            getDialog().setErrorTextsForbiddenResId(errorResId);

            return this;
        }

        public Builder setHelpMessage(String title, String message) {
            getDialog().setHelpMessage(title, message);

            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);

            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            // DialogFragment.setCancelable governs cancelling by the back button as well as by
            // touches outside the dialog.
            getDialog().setCancelable(cancel);

            return this;
        }

        public Builder setFormatInputFilter(FormatInputFilter filter) {
            getDialog().setFormatInputFilter(filter);

            return this;
        }
    }
}
