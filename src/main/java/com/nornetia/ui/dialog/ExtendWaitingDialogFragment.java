/*
 * Shows a waiting dialog whose title, explanation and single button are filled from strings that
 * the Builder writes straight into the fragment before it is shown. onCreateView hides each of the
 * three views whose text is null or empty, so a dialog built without setButton has no button to
 * stop the task. A tap on the button calls the listener's onButtonClick, if a listener is set, and
 * then dismisses the dialog. getListener narrows the base class's stored listener to this file's
 * interface.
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

/**
 * Progress wheel with a title, an explanation and a button (to stop the task waited for).
 */
public class ExtendWaitingDialogFragment extends BaseDialogFragment {

    /**
     * Callback for the single button; it extends the base listener interface, so one listener
     * object can serve both.
     */
    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onButtonClick();
    }

    /**
     * Written by the Builder before the view exists and read once in onCreateView, so a change
     * made after the view is built does not show.
     */
    private String mTitleText;
    private String mContentText;
    private String mButtonText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_waiting_extend, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        AppCompatTextView contentTextView = view.findViewById(R.id.text);
        AppCompatTextView button = view.findViewById(R.id.positive_button);

        titleTextView.setText(mTitleText);
        // A null or empty text removes the view from the layout instead of leaving a blank line;
        // the same rule holds for the content and the button.
        titleTextView.setVisibility(TextUtils.isEmpty(mTitleText) ? View.GONE : View.VISIBLE);
        contentTextView.setText(mContentText);
        contentTextView.setVisibility(TextUtils.isEmpty(mContentText) ? View.GONE : View.VISIBLE);

        button.setText(mButtonText);
        button.setVisibility(TextUtils.isEmpty(mButtonText) ? View.GONE : View.VISIBLE);
        // The listener is called before dismiss, and a dialog without a listener still closes on
        // the tap.
        button.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onButtonClick();
            }
            dismiss();
        });

        return view;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Plain cast of the base field, so a stored listener that does not implement this
        // interface throws ClassCastException on the first button tap.
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected ExtendWaitingDialogFragment getDialog() {
            return (ExtendWaitingDialogFragment) mDialog;
        }

        @Override
        protected ExtendWaitingDialogFragment createDialogInstance() {
            return new ExtendWaitingDialogFragment();
        }

        @Override
        public ExtendWaitingDialogFragment create() {
            return (ExtendWaitingDialogFragment) super.create();
        }

        /**
         * Each setter writes into the fragment that the base Builder holds and returns this
         * Builder, so calls can be chained before create.
         */
        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        public Builder setContent(String content) {
            getDialog().mContentText = content;
            return this;
        }

        public Builder setButton(String text) {
            getDialog().mButtonText = text;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
