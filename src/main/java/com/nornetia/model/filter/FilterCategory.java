/*
 * Holds an immutable description of one filter category for a tag group. It carries the slot id,
 * section id, select type, required flag, icon, title, the checkable items and a listener.
 * GenericFilterItems.build creates it from a FilterSection.
 */
package com.nornetia.model.filter;

import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;

import java.util.ArrayList;

public class FilterCategory {
    public final String id;
    /**
     * The GenericFilterItems slot number, as opposed to the section id from JSON.
     */
    public final int internalId;
    public final TagGroup.Type type;
    public final boolean required;
    public final int iconResId;
    public final String title;
    public final CustomTagGroup.OnBaseTagListener listener;
    /**
     * GenericFilterItems.build passes the list held in its static cache, not a copy. Checking
     * these tags therefore changes the cached state that FilterItemsBuilder reads.
     */
    public final ArrayList<FilterItem> tags;

    public FilterCategory(int internalId,
                          String id,
                          TagGroup.Type type,
                          boolean required,
                          int iconResId,
                          String title,
                          ArrayList<FilterItem> tags,
                          CustomTagGroup.OnBaseTagListener listener) {
        super();
        this.id = id;
        this.internalId = internalId;
        this.type = type;
        this.required = required;
        this.iconResId = iconResId;
        this.title = title;
        this.listener = listener;
        this.tags = tags;
    }
}
