/*
 * Builds a bottom-sheet menu for a photo that offers Delete for the user's own photo and Report
 * for anyone else's. The Builder picks the single entry from isMine when constructed. getAction
 * maps the chosen integer back to an Action.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/*******************************
 *       List menu :           *
 *     - Report - Delete       *
 *******************************/
public class PhotosGalleryDialogFragment extends ListBottomSheetDialogFragment {

    /*****************************
     * Action
     ****************************/
    public static Action getAction(int action) {
        return Action.fromInteger(action);
    }

    public enum Action implements ListBottomSheetDialogFragment.BaseItemAction {
        REPORT (R.drawable.ic_report),
        DELETE (R.drawable.ic_delete);

        private final int mIconResId;
        Action(int iconResId) { mIconResId = iconResId; }

        /**
         * Values are ordinals: REPORT is 0 and DELETE is 1. Reordering the constants changes these
         * values.
         */
        @Override public int getValue() { return ordinal(); }

        @Override public int getIconResId() { return mIconResId; }

        @Override
        public String toString() {
            switch (this) {
                // Labels come from application resources, so they follow the current locale at the
                // time of the call.
                case REPORT: return MyApplication.getInstance().getResources().getString(R.string.report);
                case DELETE: return MyApplication.getInstance().getResources().getString(R.string.delete);
            }
            return null;
        }

        @Override public boolean isChecked() { return false; }
        @Override public boolean isCheckBox() { return false; }

        static Action fromInteger(int intValue) {
            // Returns null for integers outside the ordinals, such as 2.
            for (Action action : Action.values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }
            return null;
        }

        static ArrayList<Object> getItems(boolean isMine) {
            ArrayList<Object> actions = new ArrayList<>();

            // Exactly one action is listed: DELETE when isMine is true, otherwise REPORT.
            if (isMine) {
                actions.add(Action.DELETE);
            } else {
                actions.add(Action.REPORT);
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
        public Builder(FragmentActivity context, boolean isMine) {
            super(context);
            // The isMine choice is fixed at construction; there is no later setter for it here.
            setItems(Action.getItems(isMine));
        }

        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new PhotosGalleryDialogFragment();
        }
    }
}
