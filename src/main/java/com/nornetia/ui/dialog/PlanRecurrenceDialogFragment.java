/*
 * Builds the choices for a plan's recurrence as two parallel lists. toStringArray gives the labels
 * and getValues gives the Action integers, and both add the current-custom entry first only when
 * currentCustom is non-empty. Because of that, position i in one list matches position i in the
 * other. getAction turns a picked integer back into an Action.
 */
package com.nornetia.ui.dialog;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/*******************************
 * List :                      *
 *  - Current recurrence       *
 *  - Only one time            *
 *  - EVERY WEEK               *
 *  - Custom                   *
 *******************************/
public class PlanRecurrenceDialogFragment extends ExtendListDialogFragment {

    /*****************************
     * Action
     ****************************/
    public static Action getAction(int action) {
        return Action.fromInteger(action);
    }

    public enum Action {
        /**
         * Explicit values are used here rather than ordinals. getValues and fromInteger both rely
         * on these numbers.
         */
        CURRENT_CUSTOM  (0),
        ONLY_ONE_TIME   (1),
        ALL_WEEKS       (2),
        CUSTOM          (3);

        private final int mValue;

        Action(int value) { mValue = value; }

        public int getValue() { return mValue; }

        @Override
        public String toString() {
            // Only ONLY_ONE_TIME and CUSTOM have fixed labels; the other constants return null.
            // Their labels come from toStringArray's arguments instead: the current text itself,
            // and a formatted weekly string.
            switch (this) {
                case ONLY_ONE_TIME: return MyApplication.getInstance().getResources().getString(R.string.recurrence_only_one_time);
                case CUSTOM: return MyApplication.getInstance().getResources().getString(R.string.recurrence_custom);
            }
            return null;
        }

        public static Action fromInteger(int intValue) {
            for (Action action : Action.values()) {
                if (action.getValue() == intValue) {
                    return action;
                }
            }
            return null;
        }

        /**
         * For example, a non-empty currentCustom gives four labels: currentCustom, one time, the
         * weekly text built from the lowercased frequency, and custom. An empty one gives the last
         * three. frequency must not be null because of toLowerCase.
         */
        public static ArrayList<String> toStringArray(String currentCustom, String frequency) {
            ArrayList<String> actions = new ArrayList<>();

            if (TextUtils.isEmpty(currentCustom) == false) {
                actions.add(currentCustom);
            }

            actions.add(Action.ONLY_ONE_TIME.toString());
            actions.add(MyApplication.getInstance().getResources().getString(R.string.recurrence_all_weeks, frequency.toLowerCase()));
            actions.add(Action.CUSTOM.toString());

            return actions;
        }

        /**
         * For example, an empty currentCustom gives [1, 2, 3] and a non-empty one gives [0, 1, 2,
         * 3], which matches the label positions from toStringArray.
         */
        public static ArrayList<Integer> getValues(String currentCustom) {
            ArrayList<Integer> actions = new ArrayList<>();

            if (TextUtils.isEmpty(currentCustom) == false) {
                actions.add(Action.CURRENT_CUSTOM.getValue());
            }

            actions.add(Action.ONLY_ONE_TIME.getValue());
            actions.add(Action.ALL_WEEKS.getValue());
            actions.add(Action.CUSTOM.getValue());

            return actions;
        }
    }

    /**********************************************************************************************************************
     * Builder
     **********************************************************************************************************************/
    public static class Builder extends ExtendListDialogFragment.Builder {

        /*****************************
         * Constructors
         ****************************/
        public Builder(FragmentActivity context) {
            super(context);
        }

        @Override
        protected ExtendListDialogFragment createDialogInstance() {
            // The Builder adds no setup of its own; the callers supply the labels and values
            // through the base builder.
            return new PlanRecurrenceDialogFragment();
        }
    }
}
