package com.nornetia.model.program;

import com.nornetia.model.MuscleFilterItems;
import com.nornetia.model.filter.FilterItem;

import java.util.ArrayList;

/**
 * Muscle filter of the programs list; its items live in one static list shared by every instance.
 */
public class ProgramMuscleFilterItems extends MuscleFilterItems {
    /**
     * Static: calling instantiateCache on any instance replaces the list every instance returns.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(final int size) {
        sItems = new ArrayList<>(size);
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return sItems;
    }
}
