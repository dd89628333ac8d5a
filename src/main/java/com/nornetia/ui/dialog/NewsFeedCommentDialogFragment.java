/*
 * Builds the action sheet for one comment on a post. The Builder adds MODIFY, DELETE and REPORT
 * according to the caller's rights flags and passes the list to the parent through setItems.
 * getAction maps a selected int back to an Action through SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.Author;

import java.util.ArrayList;

/**
 * Actions on a comment of a post, offered according to the user's rights on it.
 */
public class NewsFeedCommentDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * Each constant holds an icon and a text resource id. toString returns getText(), so string
     * rendering of an item shows its text.
     */
    public enum Action implements SheetAction {
        MODIFY(R.drawable.ic_modify, R.string.modify),
        DELETE(R.drawable.ic_delete, R.string.delete),
        REPORT(R.drawable.ic_report, R.string.report);

        private final int mIconResId;
        private final int mTextResId;

        Action(int iconResId, int textResId) {
            mIconResId = iconResId;
            mTextResId = textResId;
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        @Override
        public int getTextResId() {
            return mTextResId;
        }

        @Override
        public String toString() {
            return getText();
        }

        static Action fromInteger(int value) {
            return SheetAction.fromInteger(values(), value);
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        public Builder(FragmentActivity activity, Author author, boolean canDelete, boolean canModify, boolean canReport) {
            super(activity);

            // The order is fixed as MODIFY, DELETE, REPORT. With every flag false, the list is
            // empty.
            ArrayList<Object> items = new ArrayList<>();
            if (canModify) {
                items.add(Action.MODIFY);
            }
            if (canDelete) {
                items.add(Action.DELETE);
            }
            // Reporting also needs a known author: when canReport is true but the author is null,
            // REPORT is left out.
            if (canReport && author != null) {
                items.add(Action.REPORT);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new NewsFeedCommentDialogFragment();
        }
    }
}
