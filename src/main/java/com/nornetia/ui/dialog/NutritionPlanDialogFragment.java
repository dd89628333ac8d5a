/*
 * Builds a bottom-sheet list menu for a nutrition plan with a single Delete action. The Builder
 * fills the sheet with Action.getItems when it is constructed. Callers turn the selected integer
 * back into an Action through getAction.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/*******************************
 *       List menu :           *
 *         - Delete            *
 *******************************/
public class NutritionPlanDialogFragment extends ListBottomSheetDialogFragment {

    /*****************************
     * Action
     ****************************/
    public static Action getAction(int action) {
        // Returns null for any integer that matches no constant.
        return Action.fromInteger(action);
    }

    public enum Action implements BaseItemAction {
        DELETE (R.drawable.ic_delete);

        private final int mIconResId;
        Action(int iconResId) { mIconResId = iconResId; }

        /**
         * The value is the constant's ordinal, so reordering or inserting constants changes the
         * integers that callers receive.
         */
        @Override public int getValue() { return ordinal(); }

        @Override public int getIconResId() { return mIconResId; }

        @Override
        public String toString() {
            switch (this) {
                // The label is read from the application resources on each call. Constants without
                // a case here would give a null label.
                case DELETE: return MyApplication.getInstance().getResources().getString(R.string.delete);
            }
            return null;
        }

        @Override public boolean isChecked() { return false; }
        @Override public boolean isCheckBox() { return false; }

        /**
         * Linear scan over the constants, returning null when none matches.
         */
        static Action fromInteger(int intValue) {
            for (Action action : Action.values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }
            return null;
        }

        /**
         * Builds a fresh list on each call, typed as Object for setItems.
         */
        static ArrayList<Object> getItems() {
            ArrayList<Object> actions = new ArrayList<>();
            actions.add(Action.DELETE);
            return actions;
        }
    }

    /**********************************************************************************************************************
     * Builder
     **********************************************************************************************************************/
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        /*****************************
         * Constructors
         ****************************/
        // With action items as values from enum
        public Builder(FragmentActivity context) {
            super(context);
            // The items are set in the constructor, so every builder starts with the Delete entry.
            setItems(Action.getItems());
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new NutritionPlanDialogFragment();
        }
    }
}
