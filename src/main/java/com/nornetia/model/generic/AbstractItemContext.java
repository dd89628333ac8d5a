/*
 * Records where an item sits in an HFRecyclerViewAdapter, and uses that position to refresh or
 * remove it. The item is either inside a Section (sectionIndex and contentIndex) or directly in
 * the adapter's data (sectionIndex -1).
 */
package com.nornetia.model.generic;

import com.nornetia.ui.adapter.HFRecyclerViewAdapter;

public abstract class AbstractItemContext<T> {
    public final int sectionIndex;
    public final int contentIndex;
    public final Section section;
    public final T item;

    public AbstractItemContext(int sectionIndex, int contentIndex, Section section, T item) {
        this.sectionIndex = sectionIndex;
        this.contentIndex = contentIndex;
        this.section = section;
        this.item = item;
    }

    public AbstractItemContext(int contentIndex, T item) {
        this(-1, contentIndex, null, item);
    }

    public void refreshItemAdapter(HFRecyclerViewAdapter adapter) {
        // For an item inside a section, the whole section row is refreshed, not the item inside
        // it.
        adapter.notifyItemChanged(sectionIndex == -1 ? contentIndex : sectionIndex);
    }

    public void removeItemAdapter(HFRecyclerViewAdapter adapter) {
        // The emptiness check reads the Section held by the adapter at sectionIndex, not the
        // section field, and casts it, so that entry must be a Section. Example: sectionIndex 2,
        // contentIndex 0 and a one-item section: the item goes, the section is empty, and row 2 is
        // dropped.
        if (sectionIndex != -1) {
            section.items.remove(contentIndex);
            if (adapter.getData().size() > sectionIndex && (((Section) adapter.getData().get(sectionIndex)).items == null || ((Section) adapter.getData().get(sectionIndex)).items.size() == 0)) {
                adapter.getData().remove(sectionIndex);
            }
        } else if (adapter.getData().size() > contentIndex) {
            adapter.getData().remove(contentIndex);
        }
        adapter.notifyDataSetChanged();
    }
}
