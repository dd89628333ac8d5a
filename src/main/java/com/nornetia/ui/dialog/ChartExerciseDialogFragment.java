package com.nornetia.ui.dialog;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.R;
import com.nornetia.model.statistic.ExerciseLogs;
import com.nornetia.model.statistic.ExerciseLogsList;

import java.util.ArrayList;

/**
 * Chooses which of the exercise's logs (by name) the exercise chart shows.
 */
public class ChartExerciseDialogFragment extends ChartDialogFragment {

    /**
     * Fills items (when given) with one item per distinct log name; the one named like current is
     * selected. Returns the label of the choice: that name, or "all" when none is selected, since
     * the chart then shows every log.
     */
    public static String setItems(String current, ExerciseLogsList logs, ArrayList<Item> items, Context context) {
        ArrayList<Item> list = items != null ? items : new ArrayList<>();
        list.clear();

        if (logs != null) {
            for (ExerciseLogs log : logs) {
                // Logs without a name are skipped. Names differing only by case give one item,
                // which keeps the first spelling seen.
                if (TextUtils.isEmpty(log.name) || contains(list, log.name)) {
                    continue;
                }
                // equalsIgnoreCase returns false for a null current, so then nothing is selected
                // and the label falls back to "all".
                list.add(new Item(log.name, log.name, log.name.equalsIgnoreCase(current)));
            }
        }

        Item selected = getSelectedItem(list);
        // context is used only when nothing is selected, but must then be non-null.
        return selected != null ? selected.mName : context.getString(R.string.all);
    }

    private static boolean contains(ArrayList<Item> items, String name) {
        for (Item item : items) {
            // mName is never null here, since empty names were skipped.
            if (item.mName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    // -------------------------------------------------
    // ---------------- BUILDER CLASS ------------------
    // -------------------------------------------------
    public static class Builder extends ChartDialogFragment.Builder {

        public Builder(FragmentActivity activity) {
            super(activity);
        }

        @Override
        protected ChartDialogFragment createDialogInstance() {
            return new ChartExerciseDialogFragment();
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        public Builder setItems(String current, ExerciseLogsList logs) {
            ArrayList<Item> items = new ArrayList<>();
            ChartExerciseDialogFragment.setItems(current, logs, items, mActivity);
            setItems(items);
            return this;
        }
    }
}
