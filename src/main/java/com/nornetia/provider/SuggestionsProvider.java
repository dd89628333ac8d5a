package com.nornetia.provider;

import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

import com.nornetia.MyApplication;

/**
 * Keeps the recent search queries of the user, to suggest them again.
 */
public class SuggestionsProvider extends SearchRecentSuggestionsProvider {

    /**
     * Must be the authority the provider is declared with, since the constructor and
     * getSuggestions both use it.
     */
    public static final String AUTHORITY = "com.nornetia.provider.SuggestionsProvider";

    /**
     * The constructor and getSuggestions must use the same mode.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SuggestionsProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }

    /**
     * Forgets every query saved so far.
     */
    public static void clearHistory() {
        getSuggestions().clearHistory();
    }

    private static SearchRecentSuggestions getSuggestions() {
        // A new instance on each call, on the application context.
        return new SearchRecentSuggestions(MyApplication.getInstance(), AUTHORITY, MODE);
    }
}
