/*
 * Keeps workout muscle filter items in a static cache of this class's own, by overriding where the
 * base class creates and reads its list. Each static helper builds a throwaway instance first,
 * then passes sItems to the base-class overload of the same name.
 */
package com.nornetia.model.workout;

import com.nornetia.model.Muscle;
import com.nornetia.model.MuscleFilterItems;
import com.nornetia.model.filter.FilterItem;

import java.util.ArrayList;

public class WorkoutMuscleFilterItems extends MuscleFilterItems {

    /**
     * Static, so every instance shares it; it is replaced by a new list whenever instantiateCache
     * runs.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(int capacity) {
        sItems = new ArrayList<FilterItem>(capacity);
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return sItems;
    }

    public static boolean checked(Muscle muscle, boolean checked) {
        // The instance is used only to run build, so that sItems is set before it is read.
        WorkoutMuscleFilterItems filters = new WorkoutMuscleFilterItems();
        filters.build(null);
        return checked(muscle, checked, sItems);
    }


    public static boolean isChecked(Muscle muscle) {
        WorkoutMuscleFilterItems filters = new WorkoutMuscleFilterItems();
        filters.build(null);
        return isChecked(muscle, sItems);
    }

    /**
     * Builds these filters before reading this class's cache.
     */
    public static boolean hasChanged(Muscle muscle, boolean selected) {
        WorkoutMuscleFilterItems filters = new WorkoutMuscleFilterItems();
        filters.build(null);
        return hasChanged(muscle, selected, sItems);
    }
}
