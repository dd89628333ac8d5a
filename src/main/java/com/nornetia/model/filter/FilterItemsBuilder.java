/*
 * Base logic for a filter category whose checkable FilterItems a subclass keeps through getItems
 * and getCategoryId. The instance methods count, list, join and describe the checked items.
 * Subclasses can supply "none" and "all" texts through the isNoneUsed and isAllUsed hooks. The
 * static helpers treat a filter as a run of category slots, baseFilterId + 0 up to the slot count
 * registered in GenericFilterItems, and create a GenericFilterItems for each slot. Each helper
 * depends on that count being registered first: with no count registered it finds no slots, and
 * the URL and checked-context helpers return null.
 */
package com.nornetia.model.filter;

import android.text.TextUtils;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.network.UrlParameter;
import com.nornetia.ui.widget.CustomTagGroup;
import com.nornetia.ui.widget.TagGroup;
import com.nornetia.util.LogUtils;
import com.nornetia.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterItemsBuilder {
    public static final String TAG = LogUtils.makeLogTag(FilterItemsBuilder.class);

    /**
     * Pairs one category id with the ids of its checked items.
     * FiltersList.convertFilterCacheToFilterMention reads itemIds directly, which works because
     * both classes are in the same package.
     */
    public static class FilterItemsCheckedContext {
        public String categoryId;
        ArrayList<String> itemIds;

        public FilterItemsCheckedContext(String categoryId, ArrayList<String> itemIds) {
            this.categoryId = categoryId;
            this.itemIds = itemIds;
        }
    }

    /**
     * Passes null as the source object. In GenericFilterItems this makes prepare return at once
     * and build return null, leaving the cache as it was.
     */
    public FilterCategory build(CustomTagGroup.OnTagsSateChangedListener caller) {
        return build(null, caller);
    }

    protected abstract FilterCategory build(Object converted, CustomTagGroup.OnTagsSateChangedListener callerObject);

    protected abstract void instantiateCache(int itemsCounts);

    protected abstract ArrayList<FilterItem> getItems();

    protected abstract String getCategoryId();

    public abstract void prepare(Object object);

    /**
     * Counts checked items, but when a subclass uses "all" and not "none", both all checked and
     * none checked return 0. For example, 3 of 3 checked gives 0 and 2 of 3 gives 2. In this base
     * class both hooks are false, so the plain count is returned.
     */
    public int getItemsCheckedCount() {
        build(null);
        final ArrayList<FilterItem> items = getItems();
        int counter = 0;
        if (items != null) {

            for (FilterItem item : items) {
                if (item.isChecked()) {
                    counter++;
                }
            }

            if (!isNoneUsed() && isAllUsed()) {
                if ((counter == items.size()) || counter == 0) {
                    // Means all
                    counter = 0;
                }
            }
        }
        return counter;
    }

    /**
     * Returns the id of the first checked item, and only for single-select categories. For any
     * other type, or when nothing is checked, it returns null.
     */
    public String getItemIdChecked() {
        String id = null;
        final FilterCategory category = build(null);
        if (category.type == TagGroup.Type.SINGLE_SELECT) {
            final ArrayList<FilterItem> items = getItems();
            if (items != null) {
                for (FilterItem item : items) {
                    if (item.isChecked()) {
                        id = item.id;
                        break;
                    }
                }
            }
        }
        return id;
    }

    /**
     * Returns the checked ids in item order. The result is an empty list, never null, when nothing
     * is checked or no items are cached.
     */
    public ArrayList<String> getItemIdsChecked() {
        build(null);
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<FilterItem> items = getItems();

        if (items != null) {
            for (FilterItem item : items) {
                if (item.isChecked()) {
                    ids.add(item.id);
                }
            }
        }
        return ids;
    }

    /**
     * Creates one context per slot. For example, base 40 with a count of 3 reads slots 40, 41 and
     * 42. Returns null rather than an empty list when no slot count is registered.
     */
    public static ArrayList<FilterItemsCheckedContext> getItemChecked(int baseFilterId) {
        final int count = GenericFilterItems.getChildsCountPerItem(baseFilterId);
        ArrayList<FilterItemsCheckedContext> checkedContext = null;
        if (count > 0) {
            checkedContext = new ArrayList<>();
            for (int idx = 0; idx < count; idx++) {
                final FilterItemsBuilder filters = new GenericFilterItems(baseFilterId + idx);
                checkedContext.add(new FilterItemsCheckedContext(filters.getCategoryId(), filters.getItemIdsChecked()));
            }
        }
        return checkedContext;
    }

    /**
     * Returns the number of slots registered for filterId, the same value as
     * getChildsCountPerItem, not a count of checked items.
     */
    public static int getItemsCheckedCount(int filterId) {
        return GenericFilterItems.getChildsCountPerItem(filterId);
    }

    /**
     * Uses each builder's category id as the parameter name and its pipe-joined checked ids as the
     * value. Builders with nothing checked are skipped. Returns null when the array itself is
     * null.
     */
    public static List<UrlParameter> getUrlParameters(FilterItemsBuilder... filters) {
        List<UrlParameter> parameters = null;
        if (filters != null) {
            parameters = new ArrayList<>(filters.length);
            for (FilterItemsBuilder itemsBuilder : filters) {
                final String value = itemsBuilder.getUrlParameterValue();
                if (!TextUtils.isEmpty(value)) {
                    parameters.add(new UrlParameter(itemsBuilder.getCategoryId(), value));
                }
            }
        }
        return parameters;
    }

    /**
     * Builds the same kind of parameters as the varargs overload, but from the registered slots of
     * baseFilterId. Returns null when no slot count is registered.
     */
    public static List<UrlParameter> getUrlParameters(int baseFilterId) {
        List<UrlParameter> parameters = null;
        final int count = GenericFilterItems.getChildsCountPerItem(baseFilterId);
        if (count > 0) {
            parameters = new ArrayList<>(count);
            for (int idx = 0; idx < count; idx++) {

                FilterItemsBuilder itemsBuilder = new GenericFilterItems(baseFilterId + idx);
                final String value = itemsBuilder.getUrlParameterValue();
                if (!TextUtils.isEmpty(value)) {
                    parameters.add(new UrlParameter(itemsBuilder.getCategoryId(), value));
                }
            }
        }
        return parameters;
    }

    public static void checkItem(int baseFilterId, String intentItemId, boolean isChecked) {
        checkItem(baseFilterId, null, intentItemId, isChecked);
    }

    /**
     * When intentCategoryId is empty, every slot is searched. Otherwise only slots whose cached
     * category id matches are searched. The search stops at the first slot that contains the item,
     * so a duplicate id in a later slot is left unchanged.
     */
    public static void checkItem(int baseFilterId, String intentCategoryId, String intentItemId, boolean isChecked) {
        final int count = GenericFilterItems.getChildsCountPerItem(baseFilterId);
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                final FilterItemsBuilder itemsBuilder = new GenericFilterItems(baseFilterId + idx);
                if (!TextUtils.isEmpty(intentCategoryId) && !intentCategoryId.equals(itemsBuilder.getCategoryId())) {
                    continue;
                }
                if (itemsBuilder.checkItem(intentItemId, isChecked)) {
                    // No need to look up to next category ID
                    break;
                }
            }
        }
    }

    /**
     * Empties the cached list in place, so a FilterCategory that holds the same list also sees it
     * empty. GenericFilterItems overrides this method.
     */
    public void clear() {
        final ArrayList<FilterItem> items = getItems();
        if (items != null) {
            items.clear();
        }
        build(null);
    }

    /**
     * Joins the texts of checked items across all slots with ", ", keeping their original case.
     * Falls back to the localized filter_none string when no item is checked or no slots are
     * registered.
     */
    public static String toString(int baseFilterId) {
        final StringBuilder result = new StringBuilder();
        final int count = GenericFilterItems.getChildsCountPerItem(baseFilterId);
        if (count > 0) {
            for (int idx = 0; idx < count; idx++) {
                final ArrayList<FilterItem> items = new GenericFilterItems(baseFilterId + idx).getItems();
                if (items != null) {
                    for (FilterItem item : items) {
                        if (item.isChecked()) {
                            if (!TextUtils.isEmpty(result)) {
                                result.append(", ");
                            }
                            result.append(item.text);
                        }
                    }
                }
            }
        }
        if (result.length() == 0) {
            return MyApplication.getInstance().getString(R.string.filter_none);
        }
        return result.toString();
    }

    /**
     * The first checked text keeps its case and later texts are lowercased, so "Rower" and "Bike"
     * give "Rower, bike". If the "none" or "all" hook applies, that text replaces the list.
     * Returns an empty string when no items are cached.
     */
    @Override
    public String toString() {
        build(null);
        final ArrayList<FilterItem> items = getItems();

        StringBuilder result = new StringBuilder();
        if (items != null) {

            int counter = 0;
            for (FilterItem item : items) {
                if (item.isChecked()) {
                    counter++;
                    String itemText = item.getText();

                    if (!TextUtils.isEmpty(result)) {
                        result.append(", ");
                        itemText = itemText.toLowerCase();
                    }
                    result.append(itemText);
                }
            }

            if (isNoneUsed() && counter == 0) {
                result = new StringBuilder(getStringForNoneItemChecked());
            } else if (isAllUsed() && (counter == getItems().size() || counter == 0)) {
                result = new StringBuilder(getStringForAllItemChecked());
            }
        }
        return result.toString();
    }

    /**
     * Joins checked ids with "|". For example, checked ids a and c give "a|c". Returns an empty
     * string when nothing is checked or no items are cached, and getUrlParameters then skips the
     * category.
     */
    protected String getUrlParameterValue() {
        String value = "";

        final ArrayList<FilterItem> items = getItems();
        if (items != null) {
            final StringBuilder result = new StringBuilder();
            for (FilterItem item : items) {
                if (item.isChecked()) {
                    if (!TextUtils.isEmpty(result)) {
                        result.append("|");
                    }
                    result.append(item.id);
                }
            }
            value = result.toString();
        }
        return value;
    }

    /**
     * Sets the state of the first item whose id matches and returns true. It returns false for an
     * empty id or no match, and the static checkItem then moves on to the next slot.
     */
    protected boolean checkItem(String intentItemId, boolean isChecked) {
        if (!TextUtils.isEmpty(intentItemId)) {
            final ArrayList<FilterItem> items = getItems();
            if (items != null) {
                for (FilterItem item : items) {
                    if (StringUtils.equals(item.id, intentItemId)) {
                        item.checked(isChecked);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Hook that subclasses override to enable the "none" text in toString. Here it returns false.
     */
    protected boolean isNoneUsed() {
        return false;
    }

    /**
     * Hook for the "all" rule used by toString and getItemsCheckedCount. Here it returns false.
     */
    protected boolean isAllUsed() {
        return false;
    }

    protected String getStringForAllItemChecked() {
        return "";
    }

    protected String getStringForNoneItemChecked() {
        return "";
    }

    /**
     * Returns true for a null list and for an empty list, because a count of 0 equals a size of 0.
     */
    private boolean isAllItemsAreChecked(ArrayList<FilterItem> items) {
        boolean isAllItemsChecked = true;
        if (items != null) {
            int count = 0;
            for (FilterItem item : items) {
                if (item.isChecked()) {
                    count++;
                }
            }
            isAllItemsChecked = count == items.size();
        }
        return isAllItemsChecked;
    }

    /**
     * True only for a partial selection. With 3 items, 0 checked gives false, 2 gives true and 3
     * gives false.
     */
    public boolean isAtLeastOneItemIsChecked() {
        final ArrayList<FilterItem> items = getItems();
        int count = 0;
        if (items != null) {
            for (FilterItem item : items) {
                if (item.isChecked()) {
                    count++;
                }
            }
        }
        return items != null && count > 0 && count != getItems().size(); // Disabled "All" rule
    }

    /**
     * Resolves the string through the application instance, so subclasses need no Context.
     */
    protected String getString(int stringResId) {
        return MyApplication.getInstance().getString(stringResId);
    }
}
