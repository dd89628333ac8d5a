// Stand-in for LinkedIn spyglass's SuggestionsResultListener, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.suggestions.interfaces;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

/** Receives the suggestions found for a query, with the bucket they were searched in. */
public interface SuggestionsResultListener {
    void onReceiveSuggestionsResult(@NonNull SuggestionsResult result, @NonNull String bucket);
}
