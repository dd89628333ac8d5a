/*
 * Callbacks for the mention flow: insert a chosen Mentionable, or receive a SuggestionsResult of
 * matches.
 */
package com.nornetia.ui.widget.mention;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;

public interface MentionSuggestionsResultListener {
    void insertMention(Mentionable mention);

    void onReceiveMentionsSuggestion(final SuggestionsResult result);
}
