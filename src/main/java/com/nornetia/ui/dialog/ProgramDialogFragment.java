/*
 * Builds a bottom-sheet menu for a program. An adapted program gets See original and Delete. A
 * program that is not adapted gets an empty item list. getAction maps the chosen integer back to
 * an Action.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/*******************************
 *       List menu :           *
 *        See original         *
 *            Delete           *
 *******************************/
public class ProgramDialogFragment extends ListBottomSheetDialogFragment {

    /*****************************
     * Action
     ****************************/
    public static Action getAction(int action) {
        return Action.fromInteger(action);
    }

    public enum Action implements BaseItemAction {
        SEE_ORIGINAL_PROGRAM(R.drawable.ic_visibility),
        DELETE(R.drawable.ic_delete);

        private final int mIconResId;
        Action(int iconResId) { mIconResId = iconResId; }

        /**
         * Values are ordinals: SEE_ORIGINAL_PROGRAM is 0 and DELETE is 1.
         */
        @Override public int getValue() { return ordinal(); }

        @Override public int getIconResId() { return mIconResId; }

        @Override
        public String toString() {
            switch (this) {
                // Labels are read from application resources on each call. Other constants would
                // return null.
                case SEE_ORIGINAL_PROGRAM: return MyApplication.getInstance().getResources().getString(R.string.show_original_program);
                case DELETE: return MyApplication.getInstance().getResources().getString(R.string.delete);
            }
            return null;
        }

        @Override public boolean isChecked() { return false; }
        @Override public boolean isCheckBox() { return false; }

        static Action fromInteger(int intValue) {
            // Linear scan that returns null when no ordinal matches.
            for (Action action : Action.values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }
            return null;
        }

        static ArrayList<Object> getItems(boolean isAdapted) {
            ArrayList<Object> actions = new ArrayList<>();

            // Both actions are added only for adapted programs. With isAdapted false, the list is
            // empty and the sheet has no entries.
            if (isAdapted) {
                actions.add(Action.SEE_ORIGINAL_PROGRAM);
                actions.add(Action.DELETE);
            }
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
        public Builder(FragmentActivity context, boolean isAdapted) {
            super(context);
            // The isAdapted choice fixes the item list at construction time.
            setItems(Action.getItems(isAdapted));
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new ProgramDialogFragment();
        }
    }
}
