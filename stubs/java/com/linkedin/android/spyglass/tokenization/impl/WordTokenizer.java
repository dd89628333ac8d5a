// Stand-in for LinkedIn spyglass's WordTokenizer, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.tokenization.impl;

import android.text.Spanned;

import com.linkedin.android.spyglass.mentions.MentionSpan;

/**
 * Finds the token (the query being typed) around the cursor of a mentions editor. A token lies
 * between the end of the last mention and the start of the next one on the cursor's line, and
 * is either the word at the cursor or, when an explicit char (e.g. "@") starts a word among the
 * last MAX_NUM_KEYWORDS words before the cursor, the text from that char to the end of the word at
 * the cursor: with two keywords, "hi @Ann Smi|" gives "@Ann Smi".
 */
public class WordTokenizer {
    private final WordTokenizerConfig mConfig;

    public WordTokenizer(WordTokenizerConfig config) {
        mConfig = config;
    }

    /** Start of the token at the cursor. */
    public int findTokenStart(Spanned text, int cursor) {
        final int min = getSearchStartIndex(text, cursor);
        final int maxKeywords = Math.max(1, mConfig.MAX_NUM_KEYWORDS);
        int start = cursor;
        int breaks = 0;
        while (start > min) {
            if (isWordBreakingChar(text.charAt(start - 1)) && ++breaks >= maxKeywords) {
                break;
            }
            start--;
        }
        for (int i = cursor - 1; i >= start; i--) {
            if (isExplicitChar(text.charAt(i)) && (i == 0 || isWordBreakingChar(text.charAt(i - 1)))) {
                return i;
            }
        }
        int wordStart = cursor;
        while (wordStart > min && !isWordBreakingChar(text.charAt(wordStart - 1))) {
            wordStart--;
        }
        return wordStart;
    }

    /** End of the token at the cursor: the end of the word the cursor is in. */
    public int findTokenEnd(Spanned text, int cursor) {
        final int max = getSearchEndIndex(text, cursor);
        int end = cursor;
        while (end < max && !isWordBreakingChar(text.charAt(end))) {
            end++;
        }
        return end;
    }

    /**
     * Whether text[start, end) is a query: an explicit char at the start of a word followed by
     * nothing yet or by a letter or digit, or a single word of at least THRESHOLD chars (never
     * with a threshold of 0).
     */
    public boolean isValidMention(Spanned text, int start, int end) {
        if (start < 0 || start >= end || end > text.length()) return false;
        final CharSequence token = text.subSequence(start, end);
        if (isExplicitChar(token.charAt(0))) {
            return (start == 0 || isWordBreakingChar(text.charAt(start - 1)))
                    && (token.length() == 1 || Character.isLetterOrDigit(token.charAt(1)));
        }
        return mConfig.THRESHOLD > 0 && token.length() >= mConfig.THRESHOLD && !containsWordBreakingChar(token);
    }

    /** The token's explicit char (its first char when that is one), else 0. */
    public char getExplicitChar(CharSequence token) {
        return token.length() > 0 && isExplicitChar(token.charAt(0)) ? token.charAt(0) : 0;
    }

    public boolean isExplicitChar(char c) {
        return mConfig.EXPLICIT_CHARS.indexOf(c) >= 0;
    }

    public boolean isWordBreakingChar(char c) {
        return mConfig.WORD_BREAK_CHARS.indexOf(c) >= 0 || mConfig.LINE_SEPARATOR.indexOf(c) >= 0;
    }

    protected boolean containsExplicitChar(CharSequence input) {
        for (int i = 0; i < input.length(); i++) {
            if (isExplicitChar(input.charAt(i))) return true;
        }
        return false;
    }

    protected boolean containsWordBreakingChar(CharSequence input) {
        for (int i = 0; i < input.length(); i++) {
            if (isWordBreakingChar(input.charAt(i))) return true;
        }
        return false;
    }

    /**
     * Whether the nearest explicit char before the cursor starts the text or follows a
     * word-breaking char; false when there is none.
     */
    protected boolean hasWordBreakingCharBeforeExplicitChar(Spanned text, int cursor) {
        for (int i = Math.min(cursor, text.length()) - 1; i >= 0; i--) {
            if (isExplicitChar(text.charAt(i))) {
                return i == 0 || isWordBreakingChar(text.charAt(i - 1));
            }
        }
        return false;
    }

    /**
     * Lowest index a token at the cursor can start at: after the last mention that ends at or
     * before the cursor, and after the last line separator before it.
     */
    protected int getSearchStartIndex(Spanned text, int cursor) {
        if (cursor < 0 || cursor > text.length()) cursor = 0;
        int index = 0;
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            final int end = text.getSpanEnd(span);
            if (end > index && end <= cursor) index = end;
        }
        final int lineBreak = cursor > 0 ? text.toString().lastIndexOf(mConfig.LINE_SEPARATOR, cursor - 1) : -1;
        if (lineBreak >= 0) {
            index = Math.max(index, lineBreak + mConfig.LINE_SEPARATOR.length());
        }
        return Math.min(index, cursor);
    }

    /**
     * Highest index a token at the cursor can end at: the start of the first mention that begins
     * after the cursor, the next line separator, or the end of the text.
     */
    protected int getSearchEndIndex(Spanned text, int cursor) {
        if (cursor < 0 || cursor > text.length()) cursor = 0;
        int index = text.length();
        for (MentionSpan span : text.getSpans(0, text.length(), MentionSpan.class)) {
            final int start = text.getSpanStart(span);
            if (start < index && start >= cursor) index = start;
        }
        final int lineBreak = text.toString().indexOf(mConfig.LINE_SEPARATOR, cursor);
        if (lineBreak >= 0) {
            index = Math.min(index, lineBreak);
        }
        return Math.max(index, cursor);
    }
}
