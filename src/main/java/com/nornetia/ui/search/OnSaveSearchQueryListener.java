package com.nornetia.ui.search;

/**
 * Implemented by the activity hosting a search list, which keeps the last query the list ran.
 */
public interface OnSaveSearchQueryListener {

    /**
     * Called with the query the list has just run, so the host keeps it and shows it in the field.
     */
    void onSaveSearchQuery(String query);
}
