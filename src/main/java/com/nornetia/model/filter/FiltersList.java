/*
 * Holds the filter sections of a screen as a list that can be parcelled, deep-copied and compared.
 * Comparison goes through FilterSection and Filter equality, so two lists differ only when a
 * filter id or its isDefault flag differs. The same list turns selected filters into URL
 * parameters. It can also match the checked items stored in the GenericFilterItems cache back to
 * its own Filter objects for display as mention chips.
 */
package com.nornetia.model.filter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.nornetia.model.Tag;
import com.nornetia.network.UrlParameter;
import com.nornetia.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FiltersList extends ArrayList<FilterSection> implements Parcelable, Serializable {

    public FiltersList() {
    }

    /**
     * Deep copy constructor: each section of the list is copied as well.
     *
     * @param list
     */
    public FiltersList(FiltersList list) {
        // A null source gives an empty list. Each section, and through it each filter, is copied.
        if (list != null) {
            for (FilterSection item : list) {
                add(new FilterSection(item));
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        // Section by section, in order.
        if (!(object instanceof FiltersList)) {
            return false;
        }
        FiltersList list = (FiltersList) object;
        if (list.size() != size()) {
            return false;
        }
        // Same size, check each individual item
        for (int i = 0, size = size(); i < size; i++) {
            if (!get(i).equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * readList appends into this list itself, in the order writeToParcel wrote the sections.
     */
    public FiltersList(Parcel in) {
        in.readList(this, FilterSection.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this);
    }

    /**
     * Looks up for the {@link Tag} and if it's selected, then set it to {@code false}.
     *
     * @param tag
     */
    public void unselectFilter(Tag tag) {
        // Only the first filter with that id, across all sections, is cleared. The flag is set to
        // false whatever its current value.
        for (FilterSection section : this) {
            for (Filter filter : section.items) {
                if (StringUtils.equals(filter.id, tag.id)) {
                    filter.isDefault = false;
                    return;
                }
            }
        }
    }

    /**
     * Gives one parameter per section that has selected filters. For example, section "duration"
     * with "short" and "long" selected gives ("duration", "short|long"). Sections with no
     * selection add nothing.
     */
    public List<UrlParameter> toUrlParameters() {
        final List<UrlParameter> uriParameters = new ArrayList(size());
        for (FilterSection section : this) {
            String values = "";
            for (Filter filter : section.items) {
                if (filter.isDefault) {
                    if (!TextUtils.isEmpty(values)) {
                        values += "|";
                    }
                    values += filter.id;
                }
            }
            if (!TextUtils.isEmpty(values)) {
                uriParameters.add(new UrlParameter(section.id, values));
            }
        }
        return uriParameters;
    }

    /**
     * Converts filter preferences from {@link GenericFilterItems} to a list of mentions.
     *
     * @param baseFilterId can be {@link GenericFilterItems#WORKOUT_FILTERS}, {@link
     *        GenericFilterItems#WOD_TEMPLATE_FILTERS}, {@link GenericFilterItems#GENERIC_ITEMS_FILTERS}, etc...
     * @return an empty list if there are no filters selected
     */
    public ArrayList<Filter> convertFilterCacheToFilterMention(int baseFilterId) {
        // Selection comes from the GenericFilterItems cache, not from isDefault. Results follow
        // the order of cache slots and then of checked ids. The section's own Filter objects are
        // returned, not copies, so setting isClosable here changes this list.
        final ArrayList<Filter> result = new ArrayList<>();
        final ArrayList<FilterItemsBuilder.FilterItemsCheckedContext> itemCheckedIds =
                FilterItemsBuilder.getItemChecked(baseFilterId);

        if (itemCheckedIds != null && itemCheckedIds.size() > 0) {

            for (FilterItemsBuilder.FilterItemsCheckedContext ctx : itemCheckedIds) {

                for (FilterSection section : this) {
                    if (!StringUtils.equals(section.id, ctx.categoryId) ||
                        (ctx.itemIds == null || ctx.itemIds.size() == 0)) {
                        continue;
                    }
                    for (String itemId : ctx.itemIds) {
                        if (section.items != null) {
                            for (Filter filter : section.items) {

                                if (StringUtils.equals(filter.id, itemId)) {
                                    // Chips for a required section cannot be closed.
                                    filter.isClosable = !section.required;
                                    result.add(filter);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public static final Creator<FiltersList> CREATOR = new Creator<FiltersList>() {
        @Override
        public FiltersList createFromParcel(Parcel in) {
            return new FiltersList(in);
        }

        @Override
        public FiltersList[] newArray(int size) {
            return new FiltersList[size];
        }
    };
}
