/*
 * Shows a list whose items toggle in and out of a set of selected int values. The Builder can fill
 * that set before the dialog is shown. Each click flips one value and redraws its row, and the OK
 * button stays disabled until the set holds at least the minimum count. On OK, the checked values
 * are reported in the order of mItems to a listener that implements the nested interface, and the
 * dialog is then dismissed.
 */
package com.nornetia.ui.dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * List where several items can be checked; OK reports every checked value, in list order, once at
 * least the minimum count is checked.
 */
public class MultiSelectionListDialogFragment extends ListDialogFragment {

    /**
     * Holds the values of checked items, keyed by ListItem.mValue. Because it is a set, two items
     * that share a value are checked and unchecked together.
     */
    private final Set<Integer> mSelectedValues = new HashSet<>();
    /**
     * Defaults to 1, so OK stays disabled while nothing is checked. A value of 0 enables OK on an
     * empty selection.
     */
    private int mMinimumSelectionsCount = 1;

    public interface OnActionDialogSelectedListener extends ListDialogFragment.OnActionDialogSelectedListener {
        void onChoicesSelected(int[] choices);
    }

    @Override
    protected boolean isItemSelected(ListItem item) {
        return mSelectedValues.contains(item.mValue);
    }

    @Override
    protected void setupPositiveButton() {
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(getString(R.string.ok));
        mPositiveButton.setOnClickListener(v -> {
            // A listener that implements only the base interface gets no result, but the dialog
            // still closes.
            if (getListener() instanceof OnActionDialogSelectedListener) {
                ((OnActionDialogSelectedListener) getListener()).onChoicesSelected(getSelectedValues());
            }
            dismiss();
        });
        // Sets the starting enabled state from the pre-filled selection. For example, two
        // pre-selected values with a minimum of 3 leave OK disabled.
        refreshPositiveButton();
    }

    @Override
    protected void onItemClick(ListItem item, View itemView) {
        // remove returns false when the value was not checked. One call therefore unchecks a
        // checked value and also signals when the value must be added instead.
        if (!mSelectedValues.remove(item.mValue)) {
            mSelectedValues.add(item.mValue);
        }

        setItemSelected(itemView, mSelectedValues.contains(item.mValue));
        refreshPositiveButton();
    }

    private void refreshPositiveButton() {
        mPositiveButton.setEnabled(mSelectedValues.size() >= mMinimumSelectionsCount);
    }

    /**
     * Walks mItems rather than the set, so the result follows list order and not HashSet order.
     * Selected values that match no item are dropped. Example: items 5, 2 and 9 with 9 and 5
     * checked give [5, 9].
     */
    private int[] getSelectedValues() {
        ArrayList<Integer> values = new ArrayList<>();
        for (ListItem item : mItems) {
            if (mSelectedValues.contains(item.mValue)) {
                values.add(item.mValue);
            }
        }

        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * Replaces the whole selection. A null array leaves it empty, and duplicate values collapse
     * into one entry.
     */
    void setCurrentSelections(int[] values) {
        mSelectedValues.clear();
        if (values != null) {
            for (int value : values) {
                mSelectedValues.add(value);
            }
        }
    }

    void setMinimumSelectionsCount(int count) {
        mMinimumSelectionsCount = count;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected MultiSelectionListDialogFragment getDialog() {
            // Narrows the parent's dialog field to this type, so the setters below can reach this
            // class's package-level methods.
            return (MultiSelectionListDialogFragment) mDialog;
        }

        @Override
        protected MultiSelectionListDialogFragment createDialogInstance() {
            return new MultiSelectionListDialogFragment();
        }

        /**
         * This override and the two below only narrow the return type, so chained calls keep
         * access to this builder's extra setters.
         */
        @Override
        public MultiSelectionListDialogFragment.Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public MultiSelectionListDialogFragment.Builder setItems(ArrayList<String> titles, ArrayList<Integer> values) {
            super.setItems(titles, values);
            return this;
        }

        @Override
        public MultiSelectionListDialogFragment.Builder setWithClearButton(boolean withClearButton) {
            super.setWithClearButton(withClearButton);
            return this;
        }

        public MultiSelectionListDialogFragment.Builder setCurrentSelections(int[] values) {
            getDialog().setCurrentSelections(values);
            return this;
        }

        public MultiSelectionListDialogFragment.Builder setMinimumSelectionsCount(int count) {
            getDialog().setMinimumSelectionsCount(count);
            return this;
        }

        public MultiSelectionListDialogFragment.Builder setInfoMessage(String infoMessage) {
            getDialog().setInfoMessage(infoMessage);
            return this;
        }

        public MultiSelectionListDialogFragment.Builder setOnActionDialogSelectedListener(OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }
}
