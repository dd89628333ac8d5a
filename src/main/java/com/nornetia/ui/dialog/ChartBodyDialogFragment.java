package com.nornetia.ui.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.nornetia.model.body.BodyData;
import com.nornetia.model.body.BodyDataElement;

import java.util.ArrayList;

/**
 * Chooses the body measure shown by the body data chart.
 */
public class ChartBodyDialogFragment extends ChartDialogFragment {

    /**
     * Fills items (when given) with one item per body measure and returns the selected one: the
     * current measure, or the first one when there is no current measure. Returns null when the
     * current measure is not in the list, or the list is empty.
     */
    public static Item setItems(BodyData current, ArrayList<BodyDataElement> elements, ArrayList<Item> items, Context context) {
        // With null items a throwaway list is filled, so only the return value counts.
        ArrayList<Item> list = items != null ? items : new ArrayList<>();
        // The list is cleared before the empty check, so null or empty elements leave items empty.
        list.clear();

        if (elements == null || elements.isEmpty()) {
            return null;
        }

        for (BodyDataElement element : elements) {
            // With no current measure, list.isEmpty() holds only for the first element, so exactly
            // that one is selected.
            boolean isSelected = current != null ? element.id == current : list.isEmpty();
            list.add(new Item(element.id, element.name, isSelected));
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
            return new ChartBodyDialogFragment();
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        public Builder setItems(BodyData current, ArrayList<BodyDataElement> elements) {
            ArrayList<Item> items = new ArrayList<>();
            // The returned selection is dropped; only the filled items go to the dialog.
            ChartBodyDialogFragment.setItems(current, elements, items, mActivity);
            setItems(items);
            return this;
        }
    }
}
