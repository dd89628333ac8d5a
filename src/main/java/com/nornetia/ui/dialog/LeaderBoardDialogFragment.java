/*
 * Offers a bottom sheet of actions on one leaderboard row, a score video and, when known, the
 * athlete's profile, and maps the reported integer back to an Action through
 * SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.user.UserPreview;

import java.util.ArrayList;

/**
 * Actions on a row of the leaderboard: watch the score video or see the athlete's profile.
 */
public class LeaderBoardDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Converts the value from onChoiceSelected back into SHOW_VIDEO or SHOW_USER.
     */
    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    public enum Action implements SheetAction {
        SHOW_VIDEO(R.drawable.ic_video, R.string.see_video),
        SHOW_USER(R.drawable.ic_visibility, R.string.action_show_user);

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
            // The row label is item.toString(), so this returns the action's text.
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

        /**
         * SHOW_VIDEO is always offered; SHOW_USER only with a non-null user, so a row with no user
         * preview gets a one-row sheet.
         */
        public Builder(FragmentActivity activity, UserPreview user) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            items.add(Action.SHOW_VIDEO);
            if (user != null) {
                items.add(Action.SHOW_USER);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new LeaderBoardDialogFragment();
        }
    }
}
