/*
 * Keeps a lazily loaded, process-wide list of closed tip ids, backed by a string set in private
 * SharedPreferences. get() loads the set into the list once. add() appends to that list and writes
 * the whole list back as a set. clear() deletes the stored key and drops the cached instance, so
 * the next get() reloads from the now empty preferences.
 */
package com.nornetia.model.generic;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornetia.MyApplication;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Ids of the tips the user closed, kept in the app's preferences so that they are not shown
 * again; cleared at login and logout.
 */
public class TipsPersistentIds {

    private static final String PREFERENCES_NAME = "tips_persistent_ids";
    private static final String KEY_IDS = "ids";

    private static TipsPersistentIds sInstance;

    /**
     * The cached ids, held without duplicates by the contains check in add, because the list is
     * written back as a set.
     */
    public final ArrayList<String> items;

    private TipsPersistentIds(ArrayList<String> items) {
        this.items = items;
    }

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static TipsPersistentIds get() {
        if (sInstance == null) {
            // The stored set is copied into a new list, so changes to items never touch the set
            // that the preferences returned.
            sInstance = new TipsPersistentIds(new ArrayList<>(getPreferences().getStringSet(KEY_IDS, new HashSet<>())));
        }
        return sInstance;
    }

    public static boolean contains(ItemTips itemTips) {
        return itemTips != null && itemTips.id != null && get().items.contains(itemTips.id);
    }

    public static void add(ItemTips itemTips) {
        if (itemTips != null && itemTips.id != null && !get().items.contains(itemTips.id)) {
            get().items.add(itemTips.id);
            // apply() saves asynchronously, but the in-memory list already holds the id, so
            // contains answers true at once.
            getPreferences().edit().putStringSet(KEY_IDS, new HashSet<>(get().items)).apply();
        }
    }

    public static void clear() {
        getPreferences().edit().remove(KEY_IDS).apply();
        sInstance = null;
    }
}
