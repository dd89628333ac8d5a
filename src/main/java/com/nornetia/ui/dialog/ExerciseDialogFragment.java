/*
 * Shows a bottom sheet of the actions that are allowed on one exercise. The Builder asks the
 * exercise which actions it permits and adds the matching Action constants in a fixed order. The
 * caller turns the reported integer back into an Action with getAction.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.exercise.Exercise;

import java.util.ArrayList;

/**
 * Actions on an exercise, offered according to what the user may do with it.
 */
public class ExerciseDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Delegates to SheetAction.fromInteger over all constants; what an unmatched value gives is
     * decided there.
     */
    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    /**
     * Each constant pairs an icon resource with a text resource.
     */
    public enum Action implements SheetAction {
        DUPLICATE(R.drawable.ic_clone, R.string.duplicate),
        MODIFY(R.drawable.ic_modify, R.string.modify),
        DELETE(R.drawable.ic_delete, R.string.delete),
        DELETE_CUSTOMISATION(R.drawable.ic_delete, R.string.action_delete_customisation);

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
            // Returns the label text, so anything that prints the constant, such as a list row,
            // shows the label.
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

        public Builder(FragmentActivity activity, Exercise exercise) {
            super(activity);

            // Items are added in the order duplicate, modify, delete, delete customisation, each
            // only when its check passes; when no check passes the list is empty.
            ArrayList<Object> items = new ArrayList<>();
            if (exercise.canBeCloned()) {
                items.add(Action.DUPLICATE);
            }
            if (exercise.canBeUpdated()) {
                items.add(Action.MODIFY);
            }
            if (exercise.canBeDeleted()) {
                items.add(Action.DELETE);
            }
            if (exercise.canCustomisationBeDeleted()) {
                items.add(Action.DELETE_CUSTOMISATION);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new ExerciseDialogFragment();
        }
    }
}
