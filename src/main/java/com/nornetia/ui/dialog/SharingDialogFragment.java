/*
 * Bottom sheet of sharing actions. It offers a single one, INTERNAL, and only when there is
 * content to share. The Builder fills the item list as it is constructed. getAction turns an
 * integer value back into its Action, or null when no constant has that value.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Ways to share a content; the content is shared with the user's followers inside the app.
 */
public class SharingDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * Values come from ordinals through SheetAction, so adding a constant before INTERNAL would
     * change the value INTERNAL maps to.
     */
    public enum Action implements SheetAction {
        INTERNAL(R.drawable.ic_rss_feed, R.string.action_share_internal);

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
            // Returns the label read from resources instead of the constant's name.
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

        public Builder(FragmentActivity activity, Object content) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            // With null content the item list is left empty.
            if (content != null) {
                items.add(Action.INTERNAL);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new SharingDialogFragment();
        }
    }
}
