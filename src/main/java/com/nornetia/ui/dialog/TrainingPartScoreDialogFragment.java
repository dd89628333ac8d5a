/*
 * Bottom sheet with two fixed actions on a training part's score: watching its video and reading
 * its notes. The Builder always adds both, in that order. getAction maps a sheet value, which is
 * the constant's ordinal, back to its Action, or returns null for an unknown value.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;

import java.util.ArrayList;

/**
 * Actions on a score of a training part: watch its video or read its notes.
 */
public class TrainingPartScoreDialogFragment extends ListBottomSheetDialogFragment {

    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * SHOW_VIDEO has value 0 and SHOW_NOTE has value 1, because SheetAction uses ordinals;
     * reordering these constants swaps them.
     */
    public enum Action implements SheetAction {
        SHOW_VIDEO(R.drawable.ic_video, R.string.see_video),
        SHOW_NOTE(R.drawable.ic_notes, R.string.action_see_notes);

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

        public Builder(FragmentActivity activity) {
            super(activity);

            // No condition is checked here: both actions are listed every time.
            ArrayList<Object> items = new ArrayList<>();
            items.add(Action.SHOW_VIDEO);
            items.add(Action.SHOW_NOTE);
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new TrainingPartScoreDialogFragment();
        }
    }
}
