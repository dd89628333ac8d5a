// Stand-in for LinkedIn spyglass's SuggestionsVisibilityManager, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.suggestions.interfaces;

/**
 * Shows and hides the suggestion list of a mentions editor. The editor hides it when the text at
 * the cursor is no longer a query.
 */
public interface SuggestionsVisibilityManager {
    void displaySuggestions(boolean display);

    boolean isDisplayingSuggestions();
}
