package com.nornetia.ui.widget.mention;

import android.text.Spanned;
import android.text.TextUtils;

import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;

public class ExtendWordTokenizer extends WordTokenizer {

    private final WordTokenizerConfig mConfig;

    ExtendWordTokenizer() {
        this(new WordTokenizerConfig.Builder().build());
    }

    public ExtendWordTokenizer(WordTokenizerConfig config) {
        super(config);
        this.mConfig = config;
    }

    @Override
    public boolean isValidMention(Spanned text, int start, int end) {
        CharSequence tokenText = text.subSequence(start, end);
        if (TextUtils.isEmpty(tokenText)) {
            return false;
        }

        boolean isValid;
        int threshold = mConfig.THRESHOLD;

        // Need to check the following:
        // 1. If has NO word breaking chars, no partial word matching is possible.
        //    ("@user" matches, but not "@user name")
        // 2. If has word-breaking chars, then partial matching is possible ("@user n" may match "@user name")
        //
        // To check if partial words, are entitled to be displayed, explicit chars, like "@" and "#"
        // need to be watched out for.
        boolean hasWordBreakingChars = containsWordBreakingChar(tokenText);
        boolean hasExplicitChars = containsExplicitChar(tokenText);
        // Single-word token starting with an explicit char needs at least threshold plus the
        // explicit-char length.
        if (!hasWordBreakingChars && hasExplicitChars
                && tokenText.length() >= threshold + mConfig.EXPLICIT_CHARS.length()) {
            char first = tokenText.charAt(0);
            if (!isExplicitChar(first)) {
                // The span is invalid because the first character is not an explicit char.
                isValid = false;
            } else {
                // The span is only valid if the explicit char is at the head of the text, or if it is preceded
                // by a word-breaking char.
                isValid = hasWordBreakingCharBeforeExplicitChar(text, end);

                if (isValid) {
                    // We still need to make sure we don't show results
                    // for intermediate text like "@@@". The way to do this is to make sure the second
                    // char is a letter or digit.
                    if (tokenText.length() == 1) {
                        // A lone explicit char after a word-breaking char is enough to show results.
                        isValid = true;
                    } else {
                        char second = tokenText.charAt(1);
                        isValid = Character.isLetterOrDigit(second);
                    }
                }
            }
        } else if (tokenText.length() >= threshold) {
            if (!hasWordBreakingChars) {
                // A token with no explicit-char path and no word break is never valid.
                isValid = false;
            } else {
                // there are word breaking chars, then check if the first
                // char is an explicit char, or that there is a word breaking
                // char before an explicit char

                // The span is only valid if the explicit char is at the head of the text, or if it is preceded
                // by a word-breaking char.
                isValid = hasExplicitChars && hasWordBreakingCharBeforeExplicitChar(text, end);

                if (isValid) {
                    // We still need to make sure we don't show results
                    // for intermediate text like "@@@". The way to do this is to make sure the second
                    // char is a letter or digit.
                    char first = tokenText.charAt(0);
                    if (!isExplicitChar(first)) {
                        // no explicit chars, then there shouldn't be any results
                        isValid = false;
                    } else {
                        // Safe to read index 1 only when threshold is at least 2; a length-1 token
                        // would throw here.
                        char second = tokenText.charAt(1);
                        isValid = Character.isLetterOrDigit(second);
                    }
                }
            }
        } else {
            // don't query on text shorter than the threshold
            isValid = false;
        }
        return isValid;
    }
}
