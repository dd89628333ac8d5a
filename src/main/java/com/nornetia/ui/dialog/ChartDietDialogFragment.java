package com.nornetia.ui.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.nutrition.DietType;
import com.nornetia.model.statistic.DietLogType;
import com.nornetia.model.statistic.DietLogTypesList;

import java.util.ArrayList;

/**
 * Chooses the diet value (energy, a nutrient...) shown by the diet chart.
 */
public class ChartDietDialogFragment extends ChartDialogFragment {

    /**
     * Fills items (when given) with one item per log type, keyed by the log type, and returns the
     * selected one: the current type, or the first one when there is no current type. Returns null
     * when the current type is not in the list, or the list is empty.
     */
    public static Item setItems(DietType current, DietLogTypesList logTypes, ArrayList<Item> items, Context context) {
        ArrayList<Item> list = items != null ? items : new ArrayList<>();
        list.clear();

        // The list is already cleared, so null or empty log types leave items empty.
        if (logTypes == null || logTypes.isEmpty()) {
            return null;
        }

        for (DietLogType logType : logTypes) {
            // With no current type, only the first log type is selected, since the list is still
            // empty only then.
            boolean isSelected = current != null ? logType.id == current : list.isEmpty();
            // The key is the log type object itself, not its id as in the body chart.
            list.add(new Item(logType, logType.name, isSelected));
        }

        return getSelectedItem(list);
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
            return new ChartDietDialogFragment();
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        public Builder setItems(DietType current, DietLogTypesList logTypes) {
            ArrayList<Item> items = new ArrayList<>();
            ChartDietDialogFragment.setItems(current, logTypes, items, mActivity);
            setItems(items);
            return this;
        }
    }
}
