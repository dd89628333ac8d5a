/*
 * Text dialog with a radio group for the week, month or year range of the user's data.
 * onCreateView checks the button matching the range stored in the application's data holder. On
 * the positive click the checked button is mapped back to a range string and written to the data
 * holder. The listener is then told, but only when it implements this class's
 * OnActionDialogSelectedListener.
 */
package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

/**
 * Lets the user choose the period over which the dashboard sums the user's data (week, month or
 * year). The choice is kept in the data holder, where the dashboard request reads it.
 */
public class DataUserRangeDialogFragment extends TextDialogFragment {

    /**
     * The strings stored in the data holder; any other stored value, or none, is read as week.
     */
    static final String RANGE_WEEK = "week";
    static final String RANGE_MONTH = "month";
    static final String RANGE_YEAR = "year";

    public interface OnActionDialogSelectedListener extends TextDialogFragment.OnActionDialogSelectedListener {
        void onPositiveClick();
    }

    /**
     * Set in onCreateView, so getSelectedRange needs the view to exist first.
     */
    private RadioGroup mRangeGroup;

    @Override
    int getLayoutResource() {
        return R.layout.dialog_data_user_range;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mRangeGroup = view.findViewById(R.id.range_group);

        String range = MyApplication.getInstance().getDataHolder().getUserDataRange();
        if (RANGE_MONTH.equals(range)) {
            mRangeGroup.check(R.id.range_month);
        } else if (RANGE_YEAR.equals(range)) {
            mRangeGroup.check(R.id.range_year);
        } else {
            // Week is the fallback, so a null or unknown stored range shows week checked.
            mRangeGroup.check(R.id.range_week);
        }

        return view;
    }

    private String getSelectedRange() {
        // getCheckedRadioButtonId gives -1 when no button is checked, and that falls through to
        // week.
        int checkedId = mRangeGroup.getCheckedRadioButtonId();
        if (checkedId == R.id.range_month) {
            return RANGE_MONTH;
        } else if (checkedId == R.id.range_year) {
            return RANGE_YEAR;
        }
        return RANGE_WEEK;
    }

    @Override
    void onPositiveClick() {
        // The range is saved before the listener is called, so the listener can reload data with
        // the new range.
        MyApplication.getInstance().getDataHolder().setUserDataRange(getSelectedRange());

        // A listener that implements only the parent interface is not told here.
        if (getListener() instanceof OnActionDialogSelectedListener) {
            ((OnActionDialogSelectedListener) getListener()).onPositiveClick();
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
        protected DataUserRangeDialogFragment getDialog() {
            return (DataUserRangeDialogFragment) mDialog;
        }

        @Override
        protected DataUserRangeDialogFragment createDialogInstance() {
            return new DataUserRangeDialogFragment();
        }
    }
}
