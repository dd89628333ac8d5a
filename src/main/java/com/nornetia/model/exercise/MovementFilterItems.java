/*
 * Builds the "movement_type" filter category, a multi-select group of three movement tags. The
 * tags are kept in a static list shared by every instance and built only while it is null or
 * empty, so checks persist between builds. The category counts as checked only when the
 * bodybuilding type is selected in the type filter.
 */
package com.nornetia.model.exercise;

import com.nornetia.R;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class MovementFilterItems extends FilterItemsBuilder
{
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
        return "movement_type";
    }

    @Override
    public FilterCategory build(Object aObject, CustomTagGroup.OnTagsSateChangedListener aOnTagsSateChangedListener)
    {
        prepare(aObject);

        return new FilterCategory(R.id.filter_category_by_movement, null, TagGroup.Type.MULTI_SELECT, false, R.drawable.ic_filter_movement, getString(R.string.movement), sItems, aOnTagsSateChangedListener);
    }

    @Override
    public void prepare(Object aObject)
    {
        // The cache is reused once filled, so rebuilding keeps the tags already checked.
        if (sItems == null || sItems.size() == 0)
        {
            // Three tags: COMPOUND, ADVANCED and ISOLATION. Each uses the English key as its id
            // and the localized label as its text.
            instantiateCache(3);
            sItems.add(new FilterItem(MovementType.COMPOUND.getDefaultStringValue(), MovementType.COMPOUND.toString(),   false));
            sItems.add(new FilterItem(MovementType.ADVANCED.getDefaultStringValue(), MovementType.ADVANCED.toString(),   false));
            sItems.add(new FilterItem(MovementType.ISOLATION.getDefaultStringValue(), MovementType.ISOLATION.toString(), false));
        }
    }

    @Override
    public boolean isAtLeastOneItemIsChecked()
    {
        // Movement filtering applies only to bodybuilding, as with the level filter. The super
        // check runs only when that type is selected.
        return new TypeFilterItems().isTypeSelected(ExerciseType.BODYBUILDING.getDefaultStringValue()) && super.isAtLeastOneItemIsChecked();
    }
}
