package com.nornetia.model;

import com.nornetia.R;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

/**
 * Filter category "equipments". Its item ids are the equipments' tag ids, which the static helpers
 * turn back into Equipment values; NONE is not an item.
 */
public abstract class EquipmentFilterItems extends FilterItemsBuilder {

    @Override
    protected String getCategoryId() {
        return "equipments";
    }

    @Override
    public FilterCategory build(Object object, CustomTagGroup.OnTagsSateChangedListener listener) {
        prepare(object);
        // MULTI_SELECT: several equipments can be checked at once.
        return new FilterCategory(R.id.filter_category_by_equipments, null, TagGroup.Type.MULTI_SELECT, false, R.drawable.ic_filter_equipment, getString(R.string.equipments), getItems(), listener);
    }

    @Override
    public void prepare(Object object) {
        // Fills the list only when it is missing or empty, so earlier checked states survive later
        // builds.
        if (getItems() == null || getItems().size() == 0) {
            // The count leaves out NONE: 8 values minus 1 gives 7 items.
            instantiateCache(Equipment.values().length - 1);
            for (Equipment equipment : Equipment.values()) {
                if (equipment != Equipment.NONE) {
                    // Item id is the tag string and the label is localized; every item starts
                    // unchecked.
                    getItems().add(new FilterItem(equipment.getDefaultStringValue(), equipment.toString(), false));
                }
            }
        }
    }

    /**
     * Sets every item whose id maps to this equipment. Returns true if at least one of them
     * actually changed state.
     */
    protected static boolean checked(Equipment equipment, boolean setChecked, ArrayList<FilterItem> items) {
        boolean hasChanged = false;
        for (FilterItem current : items) {
            // fromString gives null for an unknown id, so a null equipment matches those items.
            if (Equipment.fromString(current.id) == equipment) {
                // Every match is still set after the first change; the flag only records that one
                // happened.
                if (!hasChanged && current.isChecked() != setChecked) {
                    hasChanged = true;
                }
                current.checked(setChecked);
            }
        }
        return hasChanged;
    }

    /**
     * Returns the state of the first matching item; false when no item matches.
     */
    protected static boolean isChecked(Equipment equipment, ArrayList<FilterItem> items) {
        for (FilterItem current : items) {
            if (Equipment.fromString(current.id) == equipment) {
                return current.isChecked();
            }
        }
        return false;
    }

    /**
     * Compares only the first matching item; false when no item matches.
     */
    protected static boolean hasChanged(Equipment equipment, boolean setChecked, ArrayList<FilterItem> items) {
        for (FilterItem current : items) {
            // Only the first match counts, even if later items with the same id differ.
            if (Equipment.fromString(current.id) == equipment) {
                return current.isChecked() != setChecked;
            }
        }
        return false;
    }
}
