/*
 * Shows a dialog inflated from the dialog_waiting layout that the user cannot dismiss. Its builder
 * only narrows the base builder's return types to this class, so callers get a
 * WaitingDialogFragment without casting.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

/**
 * Progress wheel shown while the app waits for a task; the user cannot close it, the screen that
 * opened it dismisses it.
 */
public class WaitingDialogFragment extends BaseDialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancelable off, the back key and touches outside do not dismiss the dialog, so only
        // code can close it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes straight from the layout and binds no fields, so nothing in it is updated
        // while it is shown.
        return inflater.inflate(R.layout.dialog_waiting, container);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends BaseDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected WaitingDialogFragment getDialog() {
            return (WaitingDialogFragment) mDialog;
        }

        @Override
        protected WaitingDialogFragment createDialogInstance() {
            return new WaitingDialogFragment();
        }

        @Override
        public WaitingDialogFragment create() {
            return (WaitingDialogFragment) super.create();
        }
    }
}
