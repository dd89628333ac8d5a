// Stand-in for LinkedIn spyglass's SuggestionsResult, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.suggestions;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/** The suggestions found for one query. */
public class SuggestionsResult {
    private final QueryToken mQueryToken;
    private final List<? extends Suggestible> mSuggestions;

    public SuggestionsResult(@NonNull QueryToken queryToken, @NonNull List<? extends Suggestible> suggestions) {
        mQueryToken = queryToken;
        mSuggestions = suggestions;
    }

    @NonNull
    public QueryToken getQueryToken() {
        return mQueryToken;
    }

    @NonNull
    public List<? extends Suggestible> getSuggestions() {
        return mSuggestions;
    }
}
