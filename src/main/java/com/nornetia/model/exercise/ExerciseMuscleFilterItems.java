/*
 * Muscle filter entries whose cache is a static list shared by every instance, set through
 * instantiateCache and exposed to the superclass through getItems. Each static helper builds a
 * throwaway instance with build(null) before passing sItems to the superclass overload of the same
 * name. This way the cache is prepared on every call, and no caller has to create an instance
 * first.
 */
package com.nornetia.model.exercise;

import com.nornetia.model.MuscleFilterItems;
import com.nornetia.model.filter.FilterItem;

import java.util.ArrayList;

public class ExerciseMuscleFilterItems extends MuscleFilterItems {
    /**
     * Static, so each new instance and instantiateCache call replaces the list that every caller
     * sees.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(final int size) {
        // Capacity is only a sizing hint; the new list starts empty.
        sItems = new ArrayList<FilterItem>(size);
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return sItems;
    }

    public static boolean checked(final com.nornetia.model.Muscle item, final boolean checkedState) {
        final ExerciseMuscleFilterItems items = new ExerciseMuscleFilterItems();
        items.build(null);
        return ExerciseMuscleFilterItems.checked(item, checkedState, sItems);
    }

    public static boolean isChecked(final com.nornetia.model.Muscle muscle) {
        final ExerciseMuscleFilterItems items = new ExerciseMuscleFilterItems();
        items.build(null);
        return ExerciseMuscleFilterItems.isChecked(muscle, sItems);
    }

    public static boolean hasChanged(final com.nornetia.model.Muscle muscle, final boolean tagValue) {
        final ExerciseMuscleFilterItems items = new ExerciseMuscleFilterItems();
        items.build(null);
        return ExerciseMuscleFilterItems.hasChanged(muscle, tagValue, sItems);
    }
}
