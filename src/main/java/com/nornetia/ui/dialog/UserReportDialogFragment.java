/*
 * Fills a list dialog with one row per report reason. Each reason's display text and its integer
 * value are kept in two parallel lists, so the list base can map a chosen row back to its value.
 * The title is built from the reported user's first name.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.user.UserContentReportReason;

import java.util.ArrayList;

/**
 * Lists the reasons for reporting a user; the chosen reason's value is reported.
 */
public class UserReportDialogFragment extends ListDialogFragment {

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity, String userFirstName) {
            super(activity);

            setTitle(activity.getString(R.string.user_report_title, userFirstName));

            ArrayList<String> titles = new ArrayList<>();
            ArrayList<Integer> values = new ArrayList<>();
            // Title and value are added in the same loop step, so index i of one list always
            // belongs with index i of the other.
            for (int value : UserContentReportReason.toArray()) {
                titles.add(UserContentReportReason.fromInteger(value).toString());
                values.add(value);
            }
            setItems(titles, values);
        }

        @Override
        protected UserReportDialogFragment getDialog() {
            return (UserReportDialogFragment) mDialog;
        }

        @Override
        protected UserReportDialogFragment createDialogInstance() {
            return new UserReportDialogFragment();
        }
    }
}
