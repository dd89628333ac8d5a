package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/**
 * Represent a dialog to display workout browse actions.
 * 
 */
public class WorkoutBrowseDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Return {@link Action} item according to specified value.
     * 
     * @param value Value of {@link Action} item.
     * @return Returned {@link Action} item.
     */
    public static Action getAction(final int value) {
        // Returns null when no constant has this value, so callers must handle an unknown value.
        return Action.fromInteger(value);
    }

    /**
     * Enumeration for {@link Action} item.
     */
    public enum Action implements BaseItemAction {
        // @formatter:off
        ADD_ACTIVITY(R.drawable.ic_activity),
        ADD_FREE_TRAINING(R.drawable.ic_dumbbells),
        ;
        //@formatter:on

        private final int mIconResId;

        Action(final int iconResId) {
            mIconResId = iconResId;
        }

        @Override
        public int getValue() {
            // The value is the declaration position, so reordering or inserting constants changes
            // the values of existing ones.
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
                case ADD_ACTIVITY:
                    // Labels are resolved from the application resources on every call, so they
                    // follow the current locale.
                    return MyApplication.getInstance().getResources().getString(R.string.add_activity_training);
                case ADD_FREE_TRAINING:
                    return MyApplication.getInstance().getResources().getString(R.string.add_free_training);
                default:
                    // Unreachable with the current constants; a new constant without a case here
                    // gets a null label.
                    return null;
            }
        }

        /**
         * Linear scan over values(); any value outside 0 to 1 returns null.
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
         * The list order is the display order and matches declaration order here, so value 0 is
         * the first row.
         */
        static ArrayList<Object> getItems() {
            final ArrayList<Object> list = new ArrayList<Object>();
            list.add(ADD_ACTIVITY);
            list.add(ADD_FREE_TRAINING);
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
         */
        public Builder(final FragmentActivity activity) {
            super(activity);

            // Items are fixed here, so every instance of this dialog shows both actions.
            setItems(Action.getItems());
        }

        /**
         * Creates a new instance of this class.
         */
        @Override
        protected ListBottomSheetDialogFragment createDialogInstance() {
            return new WorkoutBrowseDialogFragment();
        }
    }
}
