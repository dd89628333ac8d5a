/*
 * Builds the single-select tension type filter category from a cache of four items, one for each
 * tension type except ALL. build fills the cache through prepare before handing the list to
 * FilterCategory. The category counts as having a selection only when the exercise type filter
 * admits bodybuilding.
 */
package com.nornetia.model.exercise;

import com.nornetia.R;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class TensionTypeFilterItems extends FilterItemsBuilder {
    /**
     * Static, so every instance shares the same items and checked flags.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(int size) {
        sItems = new ArrayList<>(size);
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return sItems;
    }

    @Override
    protected String getCategoryId() {
        return "tension_type";
    }

    @Override
    public FilterCategory build(Object param, CustomTagGroup.OnTagsSateChangedListener onTagsSateChangedListener) {
        prepare(param);
        return new FilterCategory(R.id.filter_category_by_tension_type,
                null,
                TagGroup.Type.SINGLE_SELECT,
                false,
                R.drawable.ic_filter_tension_type,
                getString(R.string.tension_type),
                sItems,
                onTagsSateChangedListener);
    }

    @Override
    public void prepare(Object param) {
        // Refills only when the cache is null or empty; otherwise the existing items keep their
        // checked flags and the labels resolved when they were added.
        if(sItems == null || sItems.size() == 0){
            instantiateCache(4);
            sItems.add(new FilterItem(TensionType.STRETCHING.getDefaultStringValue(), TensionType.STRETCHING.toString(), false));
            sItems.add(new FilterItem(TensionType.CONTRACTION.getDefaultStringValue(), TensionType.CONTRACTION.toString(), false));
            sItems.add(new FilterItem(TensionType.NEUTRAL.getDefaultStringValue(), TensionType.NEUTRAL.toString(), false));
            sItems.add(new FilterItem(TensionType.ISO.getDefaultStringValue(), TensionType.ISO.toString(), false));
        }
    }

    @Override
    public boolean isAtLeastOneItemIsChecked() {
        // A new instance is enough because TypeFilterItems also keeps its items in a static field
        // that all instances share.
        TypeFilterItems typeFilterItems = new TypeFilterItems();
        // True only when bodybuilding is admitted, either checked or because no type is checked,
        // and the inherited check also returns true.
        return typeFilterItems.isTypeSelected(ExerciseType.BODYBUILDING.getDefaultStringValue()) && super.isAtLeastOneItemIsChecked();
    }
}
