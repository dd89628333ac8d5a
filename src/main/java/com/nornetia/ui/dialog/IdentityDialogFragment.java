/*
 * Asks for a first name and a last name, prefilled by the Builder, and reports them only once both
 * are long enough. On OK both fields are trimmed, and each one shorter than MIN_CHARS gets an
 * error on its field. Only when both pass is onPositiveClick called and the dialog dismissed;
 * otherwise it stays open for another try. Cancel tells the listener and closes. The Builder makes
 * the host activity the listener when it implements this file's interface.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.util.UIUtils;

/**
 * First name and last name input; each needs at least two characters, as at sign up.
 */
public class IdentityDialogFragment extends BaseDialogFragment {

    /**
     * Counted after trimming, so "  A " has length 1 and is refused.
     */
    private static final int MIN_CHARS = 2;

    public interface OnActionDialogSelectedListener extends BaseDialogFragment.OnBaseActionDialogSelectedListener {
        void onPositiveClick(String firstname, String lastname);

        void onNegativeClick();
    }

    private String mFirstname;
    private String mLastname;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_identity, container);

        AppCompatTextView titleTextView = view.findViewById(R.id.title);
        final AppCompatEditText firstnameEditText = view.findViewById(R.id.firstname);
        final AppCompatEditText lastnameEditText = view.findViewById(R.id.lastname);
        AppCompatTextView negativeButton = view.findViewById(R.id.negative_button);
        AppCompatTextView positiveButton = view.findViewById(R.id.positive_button);

        titleTextView.setText(getString(R.string.identity));
        // A null prefill leaves the field empty.
        firstnameEditText.setText(mFirstname);
        lastnameEditText.setText(mLastname);

        negativeButton.setText(getString(R.string.cancel));
        negativeButton.setOnClickListener(v -> {
            if (getListener() != null) {
                getListener().onNegativeClick();
            }
            dismiss();
        });

        positiveButton.setText(getString(R.string.ok));
        positiveButton.setOnClickListener(v -> {
            // getText can return null; it is then read as "", which fails the length check below.
            String firstname = firstnameEditText.getText() != null ? firstnameEditText.getText().toString().trim() : "";
            String lastname = lastnameEditText.getText() != null ? lastnameEditText.getText().toString().trim() : "";

            boolean isValid = true;
            // Both fields are checked before deciding, so both errors can show after one tap
            // instead of one per tap.
            if (firstname.length() < MIN_CHARS) {
                firstnameEditText.setError(getString(R.string.error_firstname_too_short, MIN_CHARS));
                isValid = false;
            }
            if (lastname.length() < MIN_CHARS) {
                lastnameEditText.setError(getString(R.string.error_lastname_too_short, MIN_CHARS));
                isValid = false;
            }

            // A failed check does not dismiss and does not call the listener; the user corrects
            // the fields and taps again.
            if (isValid) {
                if (getListener() != null) {
                    getListener().onPositiveClick(firstname, lastname);
                }
                dismiss();
            }
        });

        // The keyboard is opened 150 ms later; isAdded skips it if the fragment was removed in the
        // meantime, when getActivity could be null.
        firstnameEditText.postDelayed(() -> {
            if (isAdded()) {
                UIUtils.showKeyboard(firstnameEditText, getActivity());
            }
        }, 150);

        return view;
    }

    @Override
    protected OnActionDialogSelectedListener getListener() {
        // Plain cast of the base field, so the stored listener must implement this file's
        // interface.
        return (OnActionDialogSelectedListener) mListener;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            // Default listener only; a later setOnActionDialogSelectedListener call on this
            // Builder replaces it.
            if (activity instanceof OnActionDialogSelectedListener) {
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener) activity);
            }
        }

        @Override
        protected IdentityDialogFragment getDialog() {
            return (IdentityDialogFragment) mDialog;
        }

        @Override
        protected IdentityDialogFragment createDialogInstance() {
            return new IdentityDialogFragment();
        }

        @Override
        public IdentityDialogFragment create() {
            return (IdentityDialogFragment) super.create();
        }

        public Builder setFirstname(String firstname) {
            getDialog().mFirstname = firstname;
            return this;
        }

        public Builder setLastname(String lastname) {
            getDialog().mLastname = lastname;
            return this;
        }

        public Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
