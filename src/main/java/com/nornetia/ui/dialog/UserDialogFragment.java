/*
 * Builds a bottom-sheet list of profile actions, chosen by who is looking at the profile. The
 * Builder fixes the rows once, at construction, from the shown user, the logged-in user and a
 * target id. Callers turn the chosen row's integer back into an Action through getAction. Each
 * Action pairs an icon resource with a text resource, and its label comes from getText.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.user.User;

import java.util.ArrayList;

/**
 * Actions on a user profile: on one's own profile, its picture can be changed, deleted or seen; on another's, the picture can be seen, the user blocked or reported, and a coach can see the athlete's statistics.
 */
public class UserDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    public enum Action implements SheetAction {
        CHANGE_IMAGE(R.drawable.ic_modify, R.string.action_change_image),
        DELETE_IMAGE(R.drawable.ic_delete, R.string.action_delete_image),
        SEE_IMAGE(R.drawable.ic_visibility, R.string.action_see_image),
        SEE_STATS(R.drawable.ic_trophy, R.string.action_see_stats),
        BLOCK(R.drawable.ic_close, R.string.block),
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

        /**
         * The integer-to-constant mapping is whatever SheetAction.fromInteger applies to the full
         * values() array of this enum.
         */
        static Action fromInteger(int value) {
            return SheetAction.fromInteger(values(), value);
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        public Builder(FragmentActivity activity, User user, long userTargetId) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            // A null picture and an empty picture string both count as no picture, which hides the
            // delete and see rows.
            boolean hasPicture = user.picture != null && !user.picture.isEmpty();
            // Identity is checked by id equality. With nobody logged in, isMe is false and the
            // other-user branch is taken.
            boolean isMe = User.getLoggedUser() != null && User.getLoggedUser().id == user.id;

            if (isMe) {
                items.add(Action.CHANGE_IMAGE);
                if (hasPicture) {
                    items.add(Action.DELETE_IMAGE);
                    items.add(Action.SEE_IMAGE);
                }
            } else {
                if (hasPicture) {
                    items.add(Action.SEE_IMAGE);
                }
                // The statistics row appears only when the passed target id equals the shown
                // user's id. For example, target 42 on user 42 shows it, and any other value hides
                // it.
                if (userTargetId == user.id) {
                    items.add(Action.SEE_STATS);
                }
                // Block and report are added unconditionally for another user, and one's own
                // profile always gets the change row, so the list is never empty.
                items.add(Action.BLOCK);
                items.add(Action.REPORT);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new UserDialogFragment();
        }
    }
}
