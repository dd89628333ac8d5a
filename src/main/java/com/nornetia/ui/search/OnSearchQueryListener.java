package com.nornetia.ui.search;

/**
 * Receives what the user types in the search field of {@link SearchActivity}.
 */
public interface OnSearchQueryListener {

    /**
     * The user asked for a search with this query.
     */
    void onStartSearchQuery(String query);

    /**
     * The search field was emptied.
     */
    void onClearSearchQuery();

    /**
     * The results shown must be removed.
     */
    void onClearList();
}
