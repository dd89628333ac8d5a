/*
 * Shows a training set's notes in a text field with OK and Cancel, or with only OK when editing is
 * off. When editing, OK sends the trimmed text and the apply-to-all check box state. The check box
 * appears only when both editing and setWithApplyAll are on. The Builder writes the fields into
 * its fragment and onCreateView reads them, so they must be set before the view is built. Once the
 * view is made, the cursor is placed at the end of the notes and the keyboard is opened after a
 * short delay.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * Notes of a training set: edited (optionally for all the following sets), or only read.
 */
public class TrainingNotesDialogFragment extends BaseDialogFragment {

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        /**
         * text is trimmed and never null; it is empty when the field held no text.
         */
        void onPositiveClick(String text, boolean applyToAll);

        void onNegativeClick();
    }

    private String mTitleText;
    /**
     * Put into the field as given, and may be null.
     */
    private String mNotes;
    /**
     * false makes the dialog read-only: the field is disabled, Cancel and the check box are
     * hidden, and OK only closes.
     */
    private boolean mEnableEditText = true;
    private boolean mWithApplyAll = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_training_notes, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        final AppCompatEditText notesEditText = view.findViewById(R.id.text);
        final AppCompatCheckBox applyAllCheckBox = view.findViewById(R.id.check_button);
        AppCompatTextView negativeButton = view.findViewById(R.id.negative_button);
        AppCompatTextView positiveButton = view.findViewById(R.id.positive_button);

        titleTextView.setText(mTitleText);
        notesEditText.setText(mNotes);
        notesEditText.setEnabled(mEnableEditText);

        applyAllCheckBox.setText(getString(R.string.training_change_value_all_sets));
        // Applying a change to all sets means nothing when the notes cannot change, so editing is
        // required as well.
        applyAllCheckBox.setVisibility(mEnableEditText && mWithApplyAll ? View.VISIBLE : View.GONE);

        // Read only: a single button closes the dialog
        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setVisibility(mEnableEditText ? View.VISIBLE : View.GONE);
        negativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }
            dismiss();
        });

        positiveButton.setText(getString(R.string.ok));
        positiveButton.setOnClickListener(v -> {
            // In read-only mode OK only closes and no callback is sent.
            if (mEnableEditText && getListener() != null) {
                // getText() may return null on an EditText, so the code falls back to an empty
                // string.
                String text = notesEditText.getText() != null ? notesEditText.getText().toString().trim() : "";
                getListener().onPositiveClick(text, applyAllCheckBox.isChecked());
            }
            dismiss();
        });

        if (mEnableEditText) {
            // Puts the cursor after the last character so typing extends the notes. This is
            // skipped for null or empty notes.
            if (!TextUtils.isEmpty(mNotes)) {
                notesEditText.setSelection(mNotes.length());
            }
            // Deferred by 150 ms so the request runs after the view is in place. isAdded() stops
            // it from acting on a dialog that was closed in the meantime.
            notesEditText.postDelayed(() -> {
                if (isAdded()) {
                    UIUtils.showKeyboard(notesEditText, getActivity());
                }
            }, 150);
        }

        return view;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Casts the stored listener. If the stored listener does not implement this interface, the
        // cast throws ClassCastException.
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // Lets an activity that implements the callbacks receive them without calling
            // setOnActionDialogSelectedListener.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected TrainingNotesDialogFragment getDialog() {
            return (TrainingNotesDialogFragment) mDialog;
        }

        @Override
        protected TrainingNotesDialogFragment createDialogInstance() {
            return new TrainingNotesDialogFragment();
        }

        @Override
        public TrainingNotesDialogFragment create() {
            return (TrainingNotesDialogFragment) super.create();
        }

        public Builder setTitle(String title) {
            getDialog().mTitleText = title;
            return this;
        }

        public Builder setNotes(String notes) {
            getDialog().mNotes = notes;
            return this;
        }

        public Builder setEnableEditText(boolean enable) {
            getDialog().mEnableEditText = enable;
            return this;
        }

        public Builder setWithApplyAll(boolean withApplyAll) {
            getDialog().mWithApplyAll = withApplyAll;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
