package com.nornetia.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.Goal;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.user.Gender;
import com.nornetia.model.user.User;
import com.nornetia.ui.dialog.ListDialogFragment.ListItem;
import com.nornetia.ui.widget.IconView;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Represent a dialog to display workout characteristics dialog.
 * <p/>
 * The user is able to select goal and physical level.
 *
 *
 */
public class WorkoutCharacteristicsDialogFragment extends BaseDialogFragment {

    /**
     * Interface to receive action result from the dialog.
     */
    protected interface OnActionDialogSelectedListener extends OnBaseActionDialogSelectedListener {

        /**
         * Called when goal and physical level are defined from the dialog.
         *
         * @param selectedItems Value representing selected items. Value of goal and physical level are integer separated
         *                      by '|' char.
         */
        void onPositiveClick(final String selectedItems);

        /**
         * Called when the dialog was canceled.
         */
        void onNegativeClick();
    }

    /**
     * Builder class for this dialog.
     */
    public static class Builder extends BaseDialogFragment.Builder {

        /**
         * Constructor of <code>Builder</code>.
         *
         * @param activity The parent activity.
         */
        public Builder(final FragmentActivity activity) {
            super(activity);

            // Handle listener
            if (activity instanceof OnActionDialogSelectedListener) {
                // An activity implementing the listener is wired up automatically;
                // setOnActionDialogSelectedListener can replace it afterwards.
                getDialog().setOnActionDialogSelectedListener((OnActionDialogSelectedListener)activity);
            }
        }

        @Override
        protected WorkoutCharacteristicsDialogFragment getDialog() {
            return (WorkoutCharacteristicsDialogFragment)mDialog;
        }

        @Override
        protected WorkoutCharacteristicsDialogFragment createDialogInstance() {
            return new WorkoutCharacteristicsDialogFragment();
        }

        /**
         * Setup start values which have to be selected.
         *
         * @param goalValue          Value of goal to select.
         * @param physicalLevelValue Value of physical level to select.
         * @return The <code>Builder</code>.
         */
        public Builder setup(final int goalValue, final int physicalLevelValue) {
            // Only stores the values; they are applied when the view is built, so this must be
            // called before the dialog is shown.
            getDialog().setCurrentSelections(goalValue, physicalLevelValue);
            return this;
        }

        /**
         * Set the action listener.
         *
         * @param listener The action {@link OnActionDialogSelectedListener}.
         * @return The <code>Builder</code>.
         */
        public Builder setOnActionDialogSelectedListener(final OnActionDialogSelectedListener listener) {
            getDialog().setOnActionDialogSelectedListener(listener);
            return this;
        }
    }

    //@formatter:off
    AppCompatTextView      mTitleTextView;
    LinearLayoutCompat     mGoalListView;
    LinearLayoutCompat     mPhysicalLevelListView;
    AppCompatTextView      mPositiveButton;
    AppCompatTextView      mNegativeButton;
    //@formatter:on

    private int mCurrentGoalSelectionValue = -1;
    /**
     * -1 means no preselection, since setItems never adds an item whose value is -1.
     */
    private int mCurrentPhysicalLevelSelectionValue = -1;

    private final ArrayList<ListItem> mItemsGoal = new ArrayList<ListItem>();
    private final ArrayList<ListItem> mItemsPhysicalLevel = new ArrayList<ListItem>();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Items are appended to these fields on every view creation, so recreating the view adds
        // the goal and level items again.
        final View rootView = inflater.inflate(R.layout.dialog_workout_characteristics, container);

        //@formatter:off
        mTitleTextView          = (AppCompatTextView) rootView.findViewById(R.id.title);
        mGoalListView           = (LinearLayoutCompat) rootView.findViewById(R.id.goal_list);
        mPhysicalLevelListView  = (LinearLayoutCompat) rootView.findViewById(R.id.physical_level_list);
        mPositiveButton         = (AppCompatTextView) rootView.findViewById(R.id.positive_button);
        mNegativeButton         = (AppCompatTextView) rootView.findViewById(R.id.negative_button);
        //@formatter:on

        // Setup items
        setItems(mItemsGoal, HelpUtils.arrayListToStringArray(Goal.toStringArray(User.getLoggedUserGender())), HelpUtils.arrayListToIntArray(Goal.getValues(User.getLoggedUserGender())));
        // Both lists depend on the logged user's gender being available at this point.
        setItems(mItemsPhysicalLevel, HelpUtils.arrayListToStringArray(PhysicalLevel.toStringArray(true)), HelpUtils.arrayListToIntArray(PhysicalLevel.getValues()));

        mTitleTextView.setText(getString(R.string.goal));

        // Add items
        setupListView(inflater, mGoalListView, mItemsGoal, mCurrentGoalSelectionValue);
        // Preselection compares item values, not indexes, so a value absent from the list leaves
        // no row marked.
        setupListView(inflater, mPhysicalLevelListView, mItemsPhysicalLevel, mCurrentPhysicalLevelSelectionValue);

        // Button for cancel action
        mNegativeButton.setText(getString(R.string.cancel));
        mNegativeButton.setOnClickListener(mOnClickCancelButton);

        mPositiveButton.setText(getString(R.string.next));
        // The positive button starts as "next"; it only becomes the OK action after the cross-fade
        // to the level list finishes.
        mPositiveButton.setOnClickListener(mOnClickNextButton);

        return rootView;
    }

    /**
     * Return default {@link OnActionDialogSelectedListener} implementation.
     *
     * @return Default {@link OnActionDialogSelectedListener}.
     */
    @Override
    protected OnActionDialogSelectedListener getListener() {
        return (OnActionDialogSelectedListener)mListener;
    }

    /**
     * Return the index which is currently selected.
     *
     * @param listView The {@link LinearLayoutCompat} that contains all elements.
     * @return Index of selected element.
     */
    private int getIndexSelected(final LinearLayoutCompat listView) {
        final int count = listView.getChildCount();
        for (int index = 0; index < count; index++) {
            final View currentView = listView.getChildAt(index);

            // The first visible selection icon wins; the position is a row index, not an item
            // value.
            if (((IconView) currentView.findViewById(R.id.selection)).getVisibility() == View.VISIBLE) {
                return index;
            }
        }

        // With nothing selected, index 0 is returned, so the first row is used as the answer.
        return 0;
    }

    private void setCurrentSelections(final int goalValue, final int physicalLevelValue) {
        mCurrentGoalSelectionValue = goalValue;
        mCurrentPhysicalLevelSelectionValue = physicalLevelValue;
    }

    /**
     * Add items in specified list.
     *
     * @param list   The list to setup.
     * @param titles The titles for each item.
     * @param values The values for each item.
     */
    private void setItems(final ArrayList<ListItem> list, final String[] titles, final int[] values) {
        // When the arrays differ in length no item is added at all, leaving the list empty.
        if (titles.length == values.length) {
            for (int i = 0; i < titles.length; i++) {

                // Don't add items without value
                if (values[i] != -1) {
                    // Skipping -1 values makes row indexes differ from array indexes, e.g. values
                    // {-1, 4, 7} give rows 0 and 1 holding 4 and 7.
                    list.add(new ListItem(titles[i], values[i]));
                }
            }
        }
    }

    /**
     * Set up for specified {@link LinearLayoutCompat}.
     *
     * @param inflater           The {@link LayoutInflater} used to inflate item.
     * @param listView           The {@link LinearLayoutCompat} to set up.
     * @param items              List of {@link ListItem} to add in this {@link LinearLayoutCompat}.
     * @param currentSelectValue Currently selected item value.
     */
    private void setupListView(final LayoutInflater inflater, final LinearLayoutCompat listView, final ArrayList<ListItem> items, final int currentSelectValue) {
        for (final ListItem item : items) {
            final View currentItem = addItem(inflater, item);

            // Mark selection according to the default value.
            if (currentSelectValue == item.mValue) {
                ((IconView) currentItem.findViewById(R.id.selection)).setVisibility(View.VISIBLE);
            }

            currentItem.setTag(item);
            // Selecting a row shows its icon and hides all others, so at most one row per list is
            // marked after a click.
            currentItem.setOnClickListener(view -> {
                final int count = listView.getChildCount();
                for (int index = 0; index < count; index++) {
                    final View selectedItem = listView.getChildAt(index);

                    ((IconView) selectedItem.findViewById(R.id.selection)).setVisibility(selectedItem == view ? View.VISIBLE : View.INVISIBLE);
                }
            });

            listView.addView(currentItem);
        }
    }

    /**
     * Add new item in the list.
     *
     * @param inflater The {@link LayoutInflater} used to inflate item.
     * @param item     Item to register.
     */
    private View addItem(final LayoutInflater inflater, final ListItem item) {
        // Inflated without a parent, so the root layout parameters of the item layout are not
        // applied until it is added.
        final View currentItem = inflater.inflate(R.layout.item_dialog_list, null);
        ((AppCompatTextView) currentItem.findViewById(R.id.title)).setText(item.mTitle);
        return currentItem;
    }

    /**
     * Listener for cancel action.
     */
    private final OnClickListener mOnClickCancelButton = view -> {
        if (getListener() != null) {
            getListener().onNegativeClick();
        }

        dismiss();
    };

    /**
     * Listener for next action.
     */
    private final OnClickListener mOnClickNextButton = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            // Title and label change at once, but the listener still points here until the fade
            // completes; a second click restarts the transition.
            mTitleTextView.setText(getString(R.string.level));
            mPositiveButton.setText(getString(R.string.ok));

            UIUtils.crossFadeViews(mGoalListView, mPhysicalLevelListView, R.integer.config_fastAnimTime, () -> {
                // The fade callback can run after the dialog is removed; it is skipped then to
                // avoid touching a detached fragment.
                if (isAdded()) {
                    mPositiveButton.setOnClickListener(mOnClickOkButton);
                }
            });
        }
    };

    /**
     * Listener for ok action.
     */
    private final OnClickListener mOnClickOkButton = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (getListener() != null) {
                // Row indexes are mapped back through Goal.toGoal and
                // PhysicalLevel.toPhysicalLevel, so these must index the same filtered order as
                // setItems, e.g. "2|1" for goal value 2 and level value 1.
                getListener().onPositiveClick(Goal.toGoal(User.getLoggedUserGender(), getIndexSelected(mGoalListView)).getValue() + "|" + PhysicalLevel.toPhysicalLevel(getIndexSelected(mPhysicalLevelListView)).getValue());
            }

            // Dismisses whether or not a listener is present.
            dismiss();
        }
    };
}
