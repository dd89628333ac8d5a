package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/**
 * Represent a dialog to display workout actions.
 * 
 */
public class WorkoutDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Return {@link Action} item according to specified value.
     * 
     * @param value Value of {@link Action} item.
     * @return Returned {@link Action} item.
     */
    public static Action getAction(final int value) {
        // Returns null for a value not matching any constant.
        return Action.fromInteger(value);
    }

    /**
     * Enumeration for {@link Action} item.
     */
    public enum Action implements BaseItemAction {
        // @formatter:off
        REPORT(R.drawable.ic_report),
        DELETE(R.drawable.ic_delete),
        ;
        //@formatter:on

        private final int mIconResId;

        Action(final int iconResId) {
            mIconResId = iconResId;
        }

        @Override
        public int getValue() {
            // Values are ordinals, so REPORT is 0 and DELETE is 1; reordering constants changes
            // them.
            return ordinal();
        }

        @Override
        public int getIconResId() {
            return mIconResId;
        }

        @Override
        public boolean isCheckBox() {
            return false;
        }

        @Override
        public boolean isChecked() {
            return false;
        }

        /**
         * Return string description for which this item defines.
         * 
         * @return String description of this item.
         */
        @Override
        public String toString() {
            switch (this) {
                case DELETE:
                    return MyApplication.getInstance().getResources().getString(R.string.delete);
                case REPORT:
                    return MyApplication.getInstance().getResources().getString(R.string.report);
                default:
                    // Only reached by a constant added without a case, which would then show a
                    // null label.
                    return null;
            }
        }

        /**
         * Matches by ordinal, so values outside 0 to 1 give null.
         */
        static Action fromInteger(final int value) {
            for (final Action item : Action.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }

            return null;
        }

        /**
         * DELETE comes before REPORT in the list, unlike declaration order, so row position does
         * not equal value.
         */
        static ArrayList<Object> getItems(final boolean isMine, final boolean canReport) {
            final ArrayList<Object> list = new ArrayList<Object>();

            if (isMine) {
                list.add(DELETE);
            }

            // With both flags false the list is empty and the sheet has no actions.
            if (canReport) {
                list.add(REPORT);
            }

            return list;
        }
    }

    /**
     * Class builder for this dialog.
     */
    public static class Builder extends ListBottomSheetDialogFragment.Builder {

        /**
         * Constructor of <code>Builder</code>.
         * 
         * @param activity The parent activity.
         * @param isMine True if workout belongs to current user, False if it is another's.
         * @param canReport True if it is possible to display action 'report'.
         */
        public Builder(final FragmentActivity activity, final boolean isMine, final boolean canReport) {
            super(activity);

            // Items depend on ownership and report permission captured at build time.
            setItems(Action.getItems(isMine, canReport));
        }

        /**
         * Creates a new instance of this class.
         */
        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new WorkoutDialogFragment();
        }
    }
}
