// Stand-in for LinkedIn spyglass's WordTokenizerConfig, written for this project (see
// WordTokenizer).
package com.linkedin.android.spyglass.tokenization.impl;

/** Settings of a {@link WordTokenizer}. */
public class WordTokenizerConfig {
    /** Ends a line; a token never crosses it. */
    public final String LINE_SEPARATOR;
    /** Fewest chars a token without an explicit char needs to be a query. */
    public final int THRESHOLD;
    /** Most words a token can hold, e.g. 2 lets "@Ann Smi" be one token. */
    public final int MAX_NUM_KEYWORDS;
    /** Chars that start an explicit mention, e.g. "@". */
    public final String EXPLICIT_CHARS;
    /** Chars that end a word. */
    public final String WORD_BREAK_CHARS;

    private WordTokenizerConfig(String lineSeparator, int threshold, int maxNumKeywords,
                                String explicitChars, String wordBreakChars) {
        LINE_SEPARATOR = lineSeparator;
        THRESHOLD = threshold;
        MAX_NUM_KEYWORDS = maxNumKeywords;
        EXPLICIT_CHARS = explicitChars;
        WORD_BREAK_CHARS = wordBreakChars;
    }

    /** Defaults: threshold 4, one keyword, explicit char "@", words broken by space, dot and line ends. */
    public static class Builder {
        private int mThreshold = 4;
        private int mMaxNumKeywords = 1;
        private String mExplicitChars = "@";
        private String mWordBreakChars = " ." + System.getProperty("line.separator", "\n");

        public Builder setThreshold(int threshold) {
            mThreshold = threshold;
            return this;
        }

        public Builder setMaxNumKeywords(int maxNumKeywords) {
            mMaxNumKeywords = maxNumKeywords;
            return this;
        }

        public Builder setExplicitChars(String explicitChars) {
            mExplicitChars = explicitChars;
            return this;
        }

        public Builder setWordBreakChars(String wordBreakChars) {
            mWordBreakChars = wordBreakChars;
            return this;
        }

        public WordTokenizerConfig build() {
            // The line separator is always the system one in this stub; spyglass's Builder can set
            // it with setLineSeparator.
            return new WordTokenizerConfig(System.getProperty("line.separator", "\n"), mThreshold, mMaxNumKeywords, mExplicitChars, mWordBreakChars);
        }
    }
}
