/*
 * Decides how much text around the cursor forms the current mention query, with an opt-in mode
 * that replaces the library's search bounds. After setByPassSearchIndex(true), getSearchStartIndex
 * and getSearchEndIndex take the range from the cursor to the next mention start or line
 * separator. findTokenEnd then uses that end as its limit. Otherwise every override defers to the
 * superclass. The config passed in is kept so its line separator can be read.
 */
package com.nornetia.ui.widget.mention;

import android.text.Spanned;

import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

public class ExerciseWordTokenizer extends ExtendWordTokenizer {
    private final WordTokenizerConfig mConfig;

    /**
     * Off by default, so the tokenizer behaves like its superclass until this is set.
     */
    private boolean mByPassSearchIndex = false;

    public ExerciseWordTokenizer(WordTokenizerConfig tokenizerConfig) {
        super(tokenizerConfig);
        mConfig = tokenizerConfig;
    }

    public ExerciseWordTokenizer() {
        this(new WordTokenizerConfig.Builder().build());
    }

    public void setByPassSearchIndex(boolean byPassSearchIndex) {
        mByPassSearchIndex = byPassSearchIndex;
    }

    @Override
    protected int getSearchStartIndex(Spanned text, int cursorPos) {
        if (mByPassSearchIndex) {
            // A cursor outside the text is treated as position 0.
            if (cursorPos < 0 || cursorPos > text.length()) {
                cursorPos = 0;
            }

            MentionSpan[] mentionSpans = text.getSpans(0, text.length(), MentionSpan.class);
            int searchStartIndex = 0;
            for (MentionSpan mentionSpan : mentionSpans) {
                int endOfMention = text.getSpanEnd(mentionSpan);

                // Only mentions ending at or before the cursor count, and the closest one wins;
                // for example, mentions ending at 4 and 9 with the cursor at 12 give 9.
                if (endOfMention > searchStartIndex && endOfMention <= cursorPos) {
                    searchStartIndex = endOfMention;
                }
            }

            // Every accepted end is at most the cursor, so the result is the clamped cursor; with
            // the example above it returns 12.
            return Math.max(searchStartIndex, cursorPos);
        }

        return super.getSearchStartIndex(text, cursorPos);
    }

    @Override
    protected int getSearchEndIndex(Spanned text, int cursorPos) {
        if (mByPassSearchIndex) {
            // Clamping to 0 also keeps the substring call below within the text.
            if (cursorPos < 0 || cursorPos > text.length()) {
                cursorPos = 0;
            }

            MentionSpan[] mentionSpans = text.getSpans(0, text.length(), MentionSpan.class);
            int searchEndIndex = text.length();
            for (MentionSpan mentionSpan : mentionSpans) {
                int startOfMention = text.getSpanStart(mentionSpan);
                int endOfMention = text.getSpanEnd(mentionSpan);

                // Tracks the nearest mention that starts after the cursor; for example, with the
                // cursor at 3 and mentions starting at 8 and 15, the search stops at 8.
                if (startOfMention < searchEndIndex && startOfMention > cursorPos) {
                    searchEndIndex = startOfMention;
                }

                if (startOfMention < searchEndIndex && startOfMention == cursorPos
                        && endOfMention >= cursorPos) {
                    // At the first character of an existing Mention, the text of the Mention
                    // is added to the search text.
                    searchEndIndex = endOfMention;
                }

            }

            // The search text stops at the first line separator after the cursor
            String searchText = text.toString().substring(cursorPos, text.length());
            int maxLength = text.length();

            // The search ends at whichever comes first, the mention boundary or the first line
            // separator after the cursor; for example, cursor 3, a mention at 8 and a separator at
            // text index 6 give 6, since its index 3 in searchText plus 3 is 6.
            return Math.min(searchEndIndex,
                    searchText.contains(mConfig.LINE_SEPARATOR)
                            ? searchText.indexOf(mConfig.LINE_SEPARATOR) + cursorPos
                            : maxLength);
        }

        return super.getSearchEndIndex(text, cursorPos);
    }

    @Override
    public int findTokenEnd(Spanned text, int start) {
        if (mByPassSearchIndex) {
            int i = start;
            // The scan is bounded by the bypass-mode search end, so it never runs past the next
            // mention or line separator.
            int len = getSearchEndIndex(text, start);

            while (i >= 0 && i < len) {
                // Do not modify MentionSpan
                if (text.getSpans(i, i, MentionSpan.class).length == 0) {
                    // Break characters covered by a mention span are skipped, so a space inside
                    // mention text does not end the token.
                    if (isWordBreakingChar(text.charAt(i))) {
                        return i;
                    }
                }

                i += 1;
            }
            // If no break is found the token runs to the search end; a negative start skips the
            // loop and is returned unchanged.
            return i;
        }

        return super.findTokenEnd(text, start);
    }

}
