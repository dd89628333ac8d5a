/*
 * Diet diary "add" dialog whose rows are the DiaryDietEntry constants. The Builder titles it with
 * the add string and passes two parallel lists, labels from toStringArray and numbers from
 * getValues, both in declaration order, so row i carries the i-th constant's label and value.
 * fromInteger turns a value back into its entry.
 */
package com.nornetia.ui.dialog;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.MyApplication;
import com.nornetia.R;

import java.util.ArrayList;

/**
 * Lets the user choose how to add an entry to the diet diary: a food, a food by its barcode, a
 * meal, a nutrition plan or a recipe.
 */
public class DiaryDietDialogFragment extends ListDialogFragment {

    public enum DiaryDietEntry {
        FOOD(0),
        FOOD_BY_BARCODE(1),
        MEAL(2),
        NUTRITION_PLAN(3),
        RECIPE(4);

        /**
         * An explicit value, so the numbers do not depend on declaration order the way ordinal()
         * does.
         */
        private final int mValue;

        DiaryDietEntry(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // Labels are read from the application's resources on each call.
            switch (this) {
                case FOOD:
                    return MyApplication.getInstance().getResources().getString(R.string.food);
                case FOOD_BY_BARCODE:
                    return MyApplication.getInstance().getResources().getString(R.string.food_by_barcode);
                case MEAL:
                    return MyApplication.getInstance().getResources().getString(R.string.meal);
                case NUTRITION_PLAN:
                    return MyApplication.getInstance().getResources().getString(R.string.nutrition_plans);
                case RECIPE:
                    return MyApplication.getInstance().getResources().getString(R.string.recipes);
                default:
                    return null;
            }
        }

        /**
         * Linear search; a number with no entry gives null, so callers must check for it.
         */
        public static DiaryDietEntry fromInteger(int value) {
            for (DiaryDietEntry entry : values()) {
                if (entry.getValue() == value) {
                    return entry;
                }
            }
            return null;
        }

        /**
         * Follows values() order, as getValues does, which keeps labels and values aligned index
         * by index.
         */
        public static ArrayList<String> toStringArray() {
            ArrayList<String> result = new ArrayList<>();
            for (DiaryDietEntry entry : values()) {
                result.add(entry.toString());
            }
            return result;
        }

        public static ArrayList<Integer> getValues() {
            ArrayList<Integer> result = new ArrayList<>();
            for (DiaryDietEntry entry : values()) {
                result.add(entry.getValue());
            }
            return result;
        }
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ListDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);

            setTitle(activity.getString(R.string.add));
            // The two lists are parallel: a new constant is picked up at the same index by both
            // methods.
            setItems(DiaryDietEntry.toStringArray(), DiaryDietEntry.getValues());
        }

        @Override
        protected DiaryDietDialogFragment getDialog() {
            return (DiaryDietDialogFragment) mDialog;
        }

        @Override
        protected DiaryDietDialogFragment createDialogInstance() {
            return new DiaryDietDialogFragment();
        }
    }
}
