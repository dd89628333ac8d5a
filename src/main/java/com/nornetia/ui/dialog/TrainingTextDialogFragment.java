/*
 * Adds a second, comment field to the text dialog, read from this dialog's own layout. On confirm,
 * a listener that implements the two-argument callback gets the name and the trimmed comment. A
 * listener that only implements the base interface gets the name alone. The Builder only swaps in
 * this subclass, so the base builder's setup applies to it unchanged.
 */
package com.nornetia.ui.dialog;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

/**
 * Training name input with an optional comment under it; both are returned.
 */
public class TrainingTextDialogFragment extends TextDialogFragment {

    public interface OnActionDialogSelectedListener extends TextDialogFragment.OnActionDialogSelectedListener {
        void onPositiveClick(String name, String comment);
    }

    @Override
    int getLayoutResource() {
        return R.layout.dialog_training_text;
    }

    @Override
    void onPositiveClick() {
        TextDialogFragment.OnActionDialogSelectedListener listener = getListener();
        // The name is passed on as typed, without trimming, while the comment below is trimmed. A
        // null editable gives an empty string in both cases.
        String name = mEditText.getText() != null ? mEditText.getText().toString() : "";

        if (listener instanceof OnActionDialogSelectedListener) {
            // The comment field is looked up on each confirm rather than kept in a field. If there
            // is no view yet, the comment falls back to empty instead of failing.
            AppCompatEditText commentEditText = getView() != null ? getView().findViewById(R.id.comment) : null;
            String comment = commentEditText != null && commentEditText.getText() != null ? commentEditText.getText().toString().trim() : "";
            ((OnActionDialogSelectedListener) listener).onPositiveClick(name, comment);
        } else if (listener != null) {
            listener.onPositiveClick(name);
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends TextDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected TrainingTextDialogFragment getDialog() {
            return (TrainingTextDialogFragment) mDialog;
        }

        @Override
        protected TrainingTextDialogFragment createDialogInstance() {
            return new TrainingTextDialogFragment();
        }
    }
}
