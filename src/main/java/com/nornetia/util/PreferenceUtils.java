/*
 * Edits the preferences shown by a PreferenceFragment, each one found by its key. A group can be
 * taken off its parent, an item taken out of or put into a named group, and an item's summary set.
 * Every method does nothing when a key finds no preference, so callers can run them on screens
 * that lack some entries.
 */
package com.nornetia.util;

import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

/**
 * Adds, removes and fills the items of a preference screen, found by key.
 */
public class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static void removeGroup(PreferenceFragment fragment, String groupKey) {
        Preference group = fragment.findPreference(groupKey);
        // A preference with no parent is left where it is, since there is nothing to remove it
        // from.
        if (group != null && group.getParent() != null) {
            group.getParent().removePreference(group);
        }
    }

    public static void removeItem(PreferenceFragment fragment, String groupKey, String itemKey) {
        removeItem(fragment, groupKey, fragment.findPreference(itemKey));
    }

    public static void removeItem(PreferenceFragment fragment, String groupKey, Preference item) {
        // The group key must name a PreferenceGroup, as the cast requires.
        PreferenceGroup group = (PreferenceGroup) fragment.findPreference(groupKey);
        if (group != null && item != null) {
            group.removePreference(item);
        }
    }

    /**
     * Adds the item to the group unless it is already there.
     */
    public static void addItem(PreferenceFragment fragment, String groupKey, Preference item) {
        PreferenceGroup group = (PreferenceGroup) fragment.findPreference(groupKey);
        // An item with no key is added on every call; one whose key the group already holds is
        // skipped, so repeated calls don't add it twice.
        if (group != null && item != null && (item.getKey() == null || group.findPreference(item.getKey()) == null)) {
            group.addPreference(item);
        }
    }

    public static void setItemSummary(PreferenceFragment fragment, String itemKey, String summary) {
        Preference item = fragment.findPreference(itemKey);
        if (item != null) {
            item.setSummary(summary);
        }
    }
}
