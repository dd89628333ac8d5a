/*
 * Builds the muscle category of a filter screen on top of FilterItemsBuilder. prepare fills the
 * inherited item cache once with an unchecked FilterItem for each real muscle, keyed by its tag
 * and labelled with its localized name, and build wraps those items in a multi-select
 * FilterCategory. The static helpers turn each item id back into a Muscle with fromString to read
 * or set its checked state.
 */
package com.nornetia.model;

import com.nornetia.R;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public abstract class MuscleFilterItems extends FilterItemsBuilder {

    @Override
    protected String getCategoryId() {
        return "muscles";
    }

    @Override
    protected String getStringForAllItemChecked() {
        return Muscle.ALL.toString();
    }

    @Override
    public FilterCategory build(Object object, CustomTagGroup.OnTagsSateChangedListener listener) {
        // prepare runs first so the category receives a filled item list even on the first build.
        prepare(object);
        return new FilterCategory(R.id.filter_category_by_muscles, null, TagGroup.Type.MULTI_SELECT, false, 0, null, getItems(), listener);
    }

    @Override
    public void prepare(Object object) {
        // Items are created only while the cache is null or empty, so later prepare calls keep the
        // existing items and their checked states.
        if (getItems() == null || getItems().size() == 0) {
            // Sized for the fourteen muscle items added below.
            instantiateCache(14);

            getItems().add(new FilterItem(Muscle.ABS.getDefaultStringValue(), Muscle.ABS.toString(), false));
            getItems().add(new FilterItem(Muscle.ADDUCTORS.getDefaultStringValue(), Muscle.ADDUCTORS.toString(), false));
            getItems().add(new FilterItem(Muscle.BICEPS.getDefaultStringValue(), Muscle.BICEPS.toString(), false));
            getItems().add(new FilterItem(Muscle.CALVES.getDefaultStringValue(), Muscle.CALVES.toString(), false));
            getItems().add(new FilterItem(Muscle.CHEST.getDefaultStringValue(), Muscle.CHEST.toString(), false));
            getItems().add(new FilterItem(Muscle.FOREARM.getDefaultStringValue(), Muscle.FOREARM.toString(), false));
            getItems().add(new FilterItem(Muscle.GLUTES.getDefaultStringValue(), Muscle.GLUTES.toString(), false));
            getItems().add(new FilterItem(Muscle.HAMSTRINGS.getDefaultStringValue(), Muscle.HAMSTRINGS.toString(), false));
            getItems().add(new FilterItem(Muscle.LATS.getDefaultStringValue(), Muscle.LATS.toString(), false));
            getItems().add(new FilterItem(Muscle.LOWER_BACK.getDefaultStringValue(), Muscle.LOWER_BACK.toString(), false));
            getItems().add(new FilterItem(Muscle.QUADS.getDefaultStringValue(), Muscle.QUADS.toString(), false));
            getItems().add(new FilterItem(Muscle.SHOULDERS.getDefaultStringValue(), Muscle.SHOULDERS.toString(), false));
            getItems().add(new FilterItem(Muscle.TRAPS.getDefaultStringValue(), Muscle.TRAPS.toString(), false));
            getItems().add(new FilterItem(Muscle.TRICEPS.getDefaultStringValue(), Muscle.TRICEPS.toString(), false));

        }
    }

    @Override
    protected boolean isAllUsed() {
        return true;
    }

    /**
     * Sets every item for the muscle to setChecked and returns true if any of them changed state;
     * the !hasChanged guard stops rechecking once a change is seen. Example: one unchecked ABS
     * item with setChecked true gives true, and a second identical call gives false.
     */
    protected static boolean checked(Muscle muscle, boolean setChecked, ArrayList<FilterItem> items) {
        boolean hasChanged = false;

        for (FilterItem current : items) {
            if (Muscle.fromString(current.id) == muscle) {
                if (!hasChanged && current.isChecked() != setChecked) {
                    hasChanged = true;
                }
                current.checked(setChecked);
            }
        }
        return hasChanged;
    }

    protected static boolean isChecked(Muscle muscle, ArrayList<FilterItem> items) {
        for (FilterItem current : items) {
            // Reads only the first matching item; a muscle with no item counts as unchecked.
            if (Muscle.fromString(current.id) == muscle) {
                return current.isChecked();
            }
        }
        return false;
    }

    /**
     * Reports whether the first matching item would change state, without modifying anything; no
     * match gives false.
     */
    protected static boolean hasChanged(Muscle muscle, boolean setChecked, ArrayList<FilterItem> items) {
        for (FilterItem current : items) {
            if (Muscle.fromString(current.id) == muscle) {
                return current.isChecked() != setChecked;
            }
        }
        return false;
    }
}
