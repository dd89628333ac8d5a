/*
 * Keeps the checkable items of every filter category in process-wide static caches keyed by an int
 * slot id. A GenericFilterItems instance is only a handle onto one slot. build(FilterSection)
 * fills the slot once from the section's isDefault flags and records the section id, and the base
 * class helpers then read that state. Slots of one screen are grouped as base id + index within a
 * block of ID_STEP_FILTERS. setChildsCountPerItem must register how many slots a base uses before
 * the static helpers can iterate them.
 */
package com.nornetia.model.filter;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.nornetia.R;
import com.nornetia.ui.widget.CustomTagGroup;

import java.util.ArrayList;

public class GenericFilterItems extends FilterItemsBuilder {
    /**
     * Base ids are spaced 20 apart so each base owns the slots base to base + 19. WORKOUT_FILTERS
     * and WOD_TEMPLATE_FILTERS are both 40, so they share the same slots.
     */
    public static final int BOOKING_FILTERS = 120;
    public static final int RANKING_GENERAL_FILTERS = 140;
    public static final int RANKING_FOLLOWING_FILTERS = 160;
    public static final int RANKING_TEAM_FILTERS = 180;

    public static final int GENERIC_ITEMS_FILTERS = 200;

    public static final int NEWSFEED_FILTERS = 100;
    public static final int WOD_LEADERBOARD_FILTERS = 20;
    public static final int WORKOUT_FILTERS = 40;
    public static final int WOD_TEMPLATE_FILTERS = 40;
    public static final int VIDEO_CLASS_FILTERS = 80;
    public static final int PROGRAM_FILTERS = 60;
    public static final int GENERIC_DASHBOARD_FILTERS = 220;
    public static final int GENERIC_SHOP_FILTERS = 240;

    private final int mFilterId;

    private static final int ID_STEP_FILTERS = 20;
    /**
     * Static, so cached selections last as long as the class stays loaded and are shared by every
     * instance with the same slot id.
     */
    private static final SparseArray sItems = new SparseArray();
    private static final SparseArray sCategoryIds = new SparseArray();
    private static final SparseIntArray sChildsCount = new SparseIntArray();

    public static void setChildsCountPerItem(int filterId, int count) {
        sChildsCount.put(filterId, count);
    }

    public static int getChildsCountPerItem(int filterId) {
        // Returns 0 for a base that was never registered, and the loops in FilterItemsBuilder then
        // do nothing.
        return sChildsCount.get(filterId);
    }

    public GenericFilterItems(int filtersId) {
        super();
        mFilterId = filtersId;
    }

    @Override
    protected void instantiateCache(int count) {
        // Replaces any list already in the slot. A FilterCategory built earlier keeps the old
        // list.
        final ArrayList<FilterItem> items = new ArrayList<>(count);
        sItems.put(mFilterId, items);
    }

    @Override
    public void clear() {
        // Empties all 20 slots of the block starting at mFilterId, in place, but keeps the
        // category ids. The next build then reloads each slot from its section's isDefault flags.
        for (int idx = 0; idx < ID_STEP_FILTERS; idx++) {

            final ArrayList<FilterItem> items = (ArrayList<FilterItem>) sItems.get(mFilterId + idx);
            if (items != null) {
                items.clear();
            }
        }
    }

    @Override
    protected ArrayList<FilterItem> getItems() {
        return (ArrayList<FilterItem>) sItems.get(mFilterId);
    }

    @Override
    protected String getCategoryId() {
        return (String) sCategoryIds.get(mFilterId);
    }

    @Override
    public FilterCategory build(Object converted, CustomTagGroup.OnTagsSateChangedListener callerObject) {

        // Must run before getItems is read below, so the category gets the filled list.
        prepare(converted);

        if (converted instanceof FilterSection) {
            FilterSection filterSection = (FilterSection) converted;

            // Recorded so the static helpers can map a slot back to its section id.
            sCategoryIds.put(mFilterId, filterSection.id);

            return new FilterCategory(mFilterId, filterSection.id,
                                      filterSection.type.toTagGroupType(),
                                      filterSection.required,
                                      IconFilter.getIconResId(filterSection.id),
                                      filterSection.name,
                                      getItems(), callerObject);
        }
        return null;
    }

    @Override
    public void prepare(Object object) {

        if (!(object instanceof FilterSection)) {
            return;
        }

        // Fills the slot only when it is empty. The user's checked state therefore survives later
        // builds from the same section, and clear is needed to reload it from JSON.
        if (getItems() == null || getItems().size() == 0) {
            final FilterSection filterSection = (FilterSection) object;

            if (filterSection.items != null && filterSection.items.size() > 0) {
                instantiateCache(filterSection.items.size());

                for (Filter filter : filterSection.items) {
                    getItems().add(new FilterItem(filter.id, filter.name, filter.isDefault));
                }
            }
        }
    }

    /**
     * Custom icon per filter section, with a default icon for the others.
     */
    private enum IconFilter {
        /**
         * Section ids are compared exactly. Any other id gets the default ic_filter icon.
         */
        EQUIPMENT("equipment", R.drawable.ic_filter_type),
        DURATION("duration", R.drawable.ic_time);

        private final String mFilterSectionId;
        private final int mIconResId;

        IconFilter(final String filterSectionId, final int iconResId) {
            mFilterSectionId = filterSectionId;
            mIconResId = iconResId;
        }

        static int getIconResId(final String filterSectionId) {
            for (IconFilter iconFilter : values()) {
                if (iconFilter.mFilterSectionId.equals(filterSectionId)) {
                    return iconFilter.mIconResId;
                }
            }
            return R.drawable.ic_filter;
        }
    }
}
