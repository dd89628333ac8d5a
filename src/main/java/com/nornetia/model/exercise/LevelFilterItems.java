/*
 * Builds the "level" filter category, a multi-select tag group with one tag per physical level.
 * The tags are kept in a static list shared by every instance, and prepare builds it only while it
 * is null or empty, so checked states last across builders. The category counts as active only
 * while the bodybuilding type is selected in the type filter.
 */
package com.nornetia.model.exercise;

import com.nornetia.R;
import com.nornetia.model.PhysicalLevel;
import com.nornetia.model.filter.FilterCategory;
import com.nornetia.model.filter.FilterItem;
import com.nornetia.model.filter.FilterItemsBuilder;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class LevelFilterItems extends FilterItemsBuilder
{
    /**
     * Static, so every LevelFilterItems instance reads and changes the same tags.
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
        return "level";
    }

    @Override
    public FilterCategory build(Object aObject, CustomTagGroup.OnTagsSateChangedListener aOnTagsSateChangedListener)
    {
        prepare(aObject);

        return new FilterCategory(R.id.filter_category_by_level, null, TagGroup.Type.MULTI_SELECT, false, R.drawable.ic_filter_level, getString(R.string.level), sItems, aOnTagsSateChangedListener);
    }

    @Override
    public void prepare(Object aObject)
    {
        // An existing non-empty cache is reused as is, which keeps earlier checks.
        if (sItems == null || sItems.size() == 0)
        {
            // Four tags: BEGINNER, INTERMEDIATE, ADVANCED and EXPERT. Each uses the English key as
            // its id and the localized label as its text.
            instantiateCache(4);
            sItems.add(new FilterItem(PhysicalLevel.BEGINNER.getDefaultStringValue(), PhysicalLevel.BEGINNER.toString(),     false));
            sItems.add(new FilterItem(PhysicalLevel.INTERMEDIATE.getDefaultStringValue(), PhysicalLevel.INTERMEDIATE.toString(), false));
            sItems.add(new FilterItem(PhysicalLevel.ADVANCED.getDefaultStringValue(), PhysicalLevel.ADVANCED.toString(),     false));
            sItems.add(new FilterItem(PhysicalLevel.EXPERT.getDefaultStringValue(), PhysicalLevel.EXPERT.toString(),         false));
        }
    }

    @Override
    public boolean isAtLeastOneItemIsChecked()
    {
        // Level filtering applies only to bodybuilding. If that type is not selected, the super
        // check is skipped and the result is false.
        return new TypeFilterItems().isTypeSelected(ExerciseType.BODYBUILDING.getDefaultStringValue()) && super.isAtLeastOneItemIsChecked();
    }
}
