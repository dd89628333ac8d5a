/*
 * Shows an alert with an optional title, optional HTML content, positive and negative buttons and
 * three choice buttons. The Builder writes texts and the positive color straight into the
 * fragment's fields, and onSaveInstanceState and onCreate carry them across recreation.
 * onCreateView binds every button through setupButton, which hides any button without text. A
 * click calls the matching listener method when a listener exists and then always dismisses.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.CompatUtils;

/**
 * Message dialog with up to three extra choice buttons besides the positive and negative ones; a
 * button without text is hidden.
 */
public class ExtendAlertDialogFragment extends BaseDialogFragment {

    /**
     * A click on a button calls exactly one of these methods, and then the dialog closes.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick();

        void onNegativeClick();

        void onChoice1Click();

        void onChoice2Click();

        void onChoice3Click();
    }

    /**
     * Null until the Builder sets it; a null or empty title or content hides its view.
     */
    private String mTitleText;
    private String mContentText;
    private String mPositiveButtonText;
    private String mNegativeButtonText;
    /**
     * Always three entries; index 0, 1 and 2 belong to choice buttons 1, 2 and 3.
     */
    private final String[] mChoiceButtonTexts = new String[3];
    /**
     * 0 keeps the layout's color; any other value is applied as a color int, so a fully
     * transparent color, whose value is 0, cannot be chosen here.
     */
    private int mPositiveButtonTextColor = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the fields already hold the Builder's values; only a recreated
        // fragment reads them back from the bundle.
        if (savedInstanceState != null) {
            mTitleText = savedInstanceState.getString("title_text");
            mContentText = savedInstanceState.getString("content_text");
            mPositiveButtonText = savedInstanceState.getString("positive_text");
            mNegativeButtonText = savedInstanceState.getString("negative_text");
            mPositiveButtonTextColor = savedInstanceState.getInt("positive_color", 0);
            String[] choices = savedInstanceState.getStringArray("choice_texts");
            if (choices != null) {
                // Copies exactly three entries into the existing final array; onSaveInstanceState
                // always saves that same three-element array, so the lengths match.
                System.arraycopy(choices, 0, mChoiceButtonTexts, 0, mChoiceButtonTexts.length);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title_text", mTitleText);
        outState.putString("content_text", mContentText);
        outState.putString("positive_text", mPositiveButtonText);
        outState.putString("negative_text", mNegativeButtonText);
        outState.putInt("positive_color", mPositiveButtonTextColor);
        outState.putStringArray("choice_texts", mChoiceButtonTexts);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert_extend, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        titleTextView.setText(mTitleText);
        titleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);

        AppCompatTextView contentTextView = view.findViewById(R.id.text);
        // The content is parsed as HTML through CompatUtils.fromHtml, so markup in the text is
        // rendered; null is passed through as null.
        contentTextView.setText(mContentText != null ? CompatUtils.fromHtml(mContentText) : null);
        contentTextView.setVisibility(TextUtils.isEmpty(mContentText) ? View.GONE : View.VISIBLE);

        // The lambdas call getListener() only at click time, after setupButton has checked it for
        // null.
        AppCompatTextView positiveButton = setupButton(view, R.id.positive_button, mPositiveButtonText, () -> getListener().onPositiveClick());
        // Only a non-zero color overrides the layout's text color.
        if (mPositiveButtonTextColor != 0) {
            positiveButton.setTextColor(mPositiveButtonTextColor);
        }
        setupButton(view, R.id.negative_button, mNegativeButtonText, () -> getListener().onNegativeClick());
        setupButton(view, R.id.choice1_button, mChoiceButtonTexts[0], () -> getListener().onChoice1Click());
        setupButton(view, R.id.choice2_button, mChoiceButtonTexts[1], () -> getListener().onChoice2Click());
        setupButton(view, R.id.choice3_button, mChoiceButtonTexts[2], () -> getListener().onChoice3Click());

        return view;
    }

    /**
     * Returns the button so the caller can style it further.
     */
    private AppCompatTextView setupButton(View root, int id, String text, Runnable action) {
        AppCompatTextView button = root.findViewById(id);
        button.setText(text);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the button.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(v -> {
            if (getListener() != null) {
                action.run();
            }
            // Dismisses even when no listener is set, so every button closes the dialog.
            dismiss();
        });
        return button;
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

            // An activity that implements the listener is used by default until
            // setOnActionDialogSelectedListener replaces it.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected ExtendAlertDialogFragment getDialog() {
            return (ExtendAlertDialogFragment) mDialog;
        }

        @Override
        protected ExtendAlertDialogFragment createDialogInstance() {
            return new ExtendAlertDialogFragment();
        }

        @Override
        public ExtendAlertDialogFragment create() {
            return (ExtendAlertDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        public Builder setContent(String content) {
            getDialog().mContentText = content;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            getDialog().mPositiveButtonText = text;
            return this;
        }

        public Builder setPositiveButtonTextColor(int color) {
            getDialog().mPositiveButtonTextColor = color;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            getDialog().mNegativeButtonText = text;
            return this;
        }

        public Builder setChoice1ButtonText(String text) {
            getDialog().mChoiceButtonTexts[0] = text;
            return this;
        }

        public Builder setChoice2ButtonText(String text) {
            getDialog().mChoiceButtonTexts[1] = text;
            return this;
        }

        public Builder setChoice3ButtonText(String text) {
            getDialog().mChoiceButtonTexts[2] = text;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
