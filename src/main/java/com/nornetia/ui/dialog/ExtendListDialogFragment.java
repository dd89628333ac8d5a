/*
 * A list dialog in which a tap only moves the mark and OK confirms the choice. setupPositiveButton
 * adds a visible OK button and enables it only when an item is already selected, either the item
 * matching the current selection value or one tapped earlier. onItemClick records the tapped item,
 * marks its row, unmarks the other rows and enables OK. OK reports the marked item's value when a
 * listener exists and then always dismisses.
 */
package com.nornetia.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

/**
 * List whose choice is confirmed: a tap only moves the mark, and OK reports the marked value.
 */
public class ExtendListDialogFragment extends ListDialogFragment {

    /**
     * Null until a tap or until findInitialSelection finds an item matching the current selection
     * value.
     */
    private ListItem mSelectedItem;

    @Override
    protected void setupPositiveButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(getString(R.string.ok));
        mPositiveButton.setOnClickListener(v -> {
            // OK with no selection only closes the dialog, although the button stays disabled
            // until something is selected.
            if (mSelectedItem != null && getListener() != null) {
                getListener().onChoiceSelected(mSelectedItem.mValue);
            }
            dismiss();
        });
        // OK starts enabled only when an item matches the current value or one was tapped earlier.
        mPositiveButton.setEnabled(findInitialSelection() != null);
    }

    private ListItem findInitialSelection() {
        // An existing selection takes precedence over the current selection value.
        if (mSelectedItem == null) {
            for (ListItem item : mItems) {
                // Values are compared with ==, and the first matching item wins.
                if (item.mValue == mCurrentSelectionValue) {
                    mSelectedItem = item;
                    break;
                }
            }
        }
        return mSelectedItem;
    }

    @Override
    protected void onItemClick(ListItem item, View itemView) {
        mSelectedItem = item;

        // Only the row views that currently exist are updated: the tapped row is marked and all
        // others are unmarked.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            setItemSelected(child, child == itemView);
        }

        // After any tap OK stays enabled, because a selection now always exists.
        mPositiveButton.setEnabled(true);
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected ExtendListDialogFragment getDialog() {
            return (ExtendListDialogFragment) mDialog;
        }

        @Override
        protected ExtendListDialogFragment createDialogInstance() {
            return new ExtendListDialogFragment();
        }
    }
}
