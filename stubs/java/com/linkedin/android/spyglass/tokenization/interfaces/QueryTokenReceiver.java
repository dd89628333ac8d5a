// Stand-in for LinkedIn spyglass's QueryTokenReceiver, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.tokenization.interfaces;

import androidx.annotation.NonNull;

import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/** Starts the suggestion search for each query a mentions editor finds at its cursor. */
public interface QueryTokenReceiver {
    /** @return the buckets (named sources) in which the search runs */
    List<String> onQueryReceived(@NonNull QueryToken queryToken);
}
