/*
 * Builds the "mental_preparation_type" filter category, a multi-select tag group with one tag per
 * mental preparation kind, ALL left out. The tags sit in a static list shared by all instances.
 * prepare fills it lazily and only while it is null or empty, so checked states survive new
 * builders. The category counts as checked only while the mental preparation exercise type is
 * selected in the type filter.
 */
package com.nornetia.model.exercise;

import com.nornetia.R;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class MentalPreparationTypeFilterItems extends FilterItemsBuilder
{
    /**
     * Shared by every instance for the life of the process. It is separate from the caches of the
     * other filter builders.
     */
    private static ArrayList<FilterItem> sItems;

    @Override
    protected void instantiateCache(int aSize)
    {
        sItems = new ArrayList<>(aSize);
    }

    @Override
    protected ArrayList<FilterItem> getItems()
    {
        return sItems;
    }

    @Override
    protected String getCategoryId()
    {
        return "mental_preparation_type";
    }

    @Override
    public FilterCategory build(Object aObject, CustomTagGroup.OnTagsSateChangedListener aOnTagsSateChangedListener)
    {
        prepare(aObject);

        // prepare runs first, so the category never gets a null or empty tag list.
        return new FilterCategory(R.id.filter_category_by_mental_preparation_type, null, TagGroup.Type.MULTI_SELECT, false, R.drawable.ic_mental_preparation_type, getString(R.string.mental_preparation_type), sItems, aOnTagsSateChangedListener);
    }

    @Override
    public void prepare(Object aObject)
    {
        // A non-empty cache is kept, which preserves the user's checks when the category is built
        // again.
        if (sItems == null || sItems.size() == 0)
        {
            // Six tags, VISUALIZATION to BREATHING. Each uses the English key as its id and the
            // localized label as its text.
            instantiateCache(6);
            sItems.add(new FilterItem(MentalPreparationType.VISUALIZATION.getDefaultStringValue(), MentalPreparationType.VISUALIZATION.toString(), false));
            sItems.add(new FilterItem(MentalPreparationType.AFFIRMATION.getDefaultStringValue(), MentalPreparationType.AFFIRMATION.toString(), false));
            sItems.add(new FilterItem(MentalPreparationType.ACTIVATION.getDefaultStringValue(), MentalPreparationType.ACTIVATION.toString(), false));
            sItems.add(new FilterItem(MentalPreparationType.RELAXATION.getDefaultStringValue(), MentalPreparationType.RELAXATION.toString(), false));
            sItems.add(new FilterItem(MentalPreparationType.CONCENTRATION.getDefaultStringValue(), MentalPreparationType.CONCENTRATION.toString(), false));
            sItems.add(new FilterItem(MentalPreparationType.BREATHING.getDefaultStringValue(), MentalPreparationType.BREATHING.toString(), false));
        }
    }

    @Override
    public boolean isAtLeastOneItemIsChecked()
    {
        // These tags matter only for mental preparation exercises. Without that type selected, the
        // base check is skipped and the result is false.
        return new TypeFilterItems().isTypeSelected(ExerciseType.MENTAL_PREPARATION.getDefaultStringValue()) && super.isAtLeastOneItemIsChecked();
    }
}
