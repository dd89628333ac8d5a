/*
 * Builds the action sheet of the notifications list, which always holds the single
 * MARK_ALL_AS_SEEN action. The Builder passes that list to the parent through setItems, and
 * getAction maps a selected int value back to the Action through SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Actions on the notifications list.
 */
public class NotificationDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * The single constant holds an icon and a text resource id. toString returns getText(), so
     * string rendering of the item shows its text.
     */
    public enum Action implements SheetAction {
        MARK_ALL_AS_SEEN(R.drawable.ic_visibility, R.string.action_mark_all_as_seen);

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

        public Builder(FragmentActivity activity) {
            super(activity);

            // No condition applies here: every sheet built this way shows exactly this one entry.
            ArrayList<Object> items = new ArrayList<>();
            items.add(Action.MARK_ALL_AS_SEEN);
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new NotificationDialogFragment();
        }
    }
}
