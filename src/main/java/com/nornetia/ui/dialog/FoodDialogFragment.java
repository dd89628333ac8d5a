/*
 * Offers a bottom sheet of actions on one food and maps the integer it reports back to an Action.
 * The Builder picks which rows appear from the food and the caller's flags.
 * ListBottomSheetDialogFragment draws the rows and reports the tapped one, and getAction turns
 * that number back into an Action through SheetAction.fromInteger.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.food.Food;

import java.util.ArrayList;

/**
 * Actions on a food: modify it, report wrong data, or delete it.
 */
public class FoodDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Converts the value passed to onChoiceSelected back into an Action; the lookup itself is done
     * by SheetAction.fromInteger.
     */
    public static Action getAction(int value) {
        return Action.fromInteger(value);
    }

    public enum Action implements SheetAction {
        MODIFY(R.drawable.ic_modify, R.string.modify),
        REPORT(R.drawable.ic_report, R.string.report),
        DELETE(R.drawable.ic_delete, R.string.delete);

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

        /**
         * ListBottomSheetDialogFragment.addItem labels each row with item.toString(), so this
         * returns getText instead of the constant's name.
         */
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

        /**
         * Rows keep the order MODIFY, REPORT, DELETE. For example, the user's own food that can be
         * updated, with isReadOnly false and canBeDeleted true, gives MODIFY and DELETE: REPORT is
         * offered only for a food that is not the user's.
         */
        public Builder(FragmentActivity activity, Food food, boolean isReadOnly, boolean canBeDeleted) {
            super(activity);

            ArrayList<Object> items = new ArrayList<>();
            if (!isReadOnly && food.canBeUpdated()) {
                items.add(Action.MODIFY);
            }
            if (!food.isMine()) {
                items.add(Action.REPORT);
            }
            if (canBeDeleted) {
                items.add(Action.DELETE);
            }
            setItems(items);
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new FoodDialogFragment();
        }
    }
}
