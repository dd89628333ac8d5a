package com.nornetia.ui.dialog;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/**
 * Represent a dialog to display workout template actions.
 * 
 */
public class WorkoutTemplateDialogFragment extends ListBottomSheetDialogFragment {

    /**
     * Return {@link Action} item according to specified value.
     * 
     * @param value Value of {@link Action} item.
     * @return Returned {@link Action} item.
     */
    public static Action getAction(final int value) {
        // Returns null when the value matches no constant.
        return Action.fromInteger(value);
    }

    /**
     * Enumeration for {@link Action} item.
     */
    public enum Action implements BaseItemAction {
        // @formatter:off
        DUPLICATE(R.drawable.ic_clone),
        DELETE(R.drawable.ic_delete),
        ;
        //@formatter:on

        private final int mIconResId;

        Action(final int iconResId) {
            mIconResId = iconResId;
        }

        @Override
        public int getValue() {
            // Ordinal value: DUPLICATE is 0 and DELETE is 1, tied to declaration order.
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
                case DUPLICATE:
                    return MyApplication.getInstance().getResources().getString(R.string.duplicate);
                default:
                    // Unreachable for the current constants; a new constant needs its own case or
                    // gets a null label.
                    return null;
            }
        }

        /**
         * Scans all constants by ordinal and returns null on no match.
         */
        static Action fromInteger(final int value) {
            for (final Action item : Action.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }

            return null;
        }

        static ArrayList<Object> getItems(final boolean isMine) {
            final ArrayList<Object> list = new ArrayList<Object>();

            // Duplicating is always offered, so the list is never empty.
            list.add(DUPLICATE);

            if (isMine) {
                // Only the owner can delete, and it always follows DUPLICATE.
                list.add(DELETE);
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
         * @param isMine True if the workout template belongs to current user, False if it is another's.
         */
        public Builder(final FragmentActivity activity, final boolean isMine) {
            super(activity);

            setItems(Action.getItems(isMine));
        }

        /**
         * Creates a new instance of this class.
         */
        @Override
        protected WorkoutTemplateDialogFragment createDialogInstance() {
            return new WorkoutTemplateDialogFragment();
        }
    }

    /**
     * Return list item view for specified object, letting its title span any number of lines.
     * 
     * @param inflater The {@link LayoutInflater} used to inflate item.
     * @param item Object in which item data will be written in list item.
     * @return View which contains data from specified element.
     */
    @Override
    protected View addItem(final LayoutInflater inflater, final Object item) {
        // Builds the row through the parent first, then only lifts the line limit.
        final View currentItem = super.addItem(inflater, item);

        ((AppCompatTextView) currentItem.findViewById(R.id.title)).setMaxLines(Integer.MAX_VALUE);

        // The title is unbounded, so long template names wrap fully instead of being cut off.
        return currentItem;
    }
}
