// Stand-in for LinkedIn spyglass's MentionSpanConfig, written for this project (see
// com.linkedin.android.spyglass.ui.MentionsEditText).
package com.linkedin.android.spyglass.mentions;

import android.graphics.Color;

import androidx.annotation.ColorInt;

/** Colors of a MentionSpan's text and background, when selected and when not. */
public class MentionSpanConfig {
    @ColorInt
    final int mTextColor;
    @ColorInt
    final int mTextBackgroundColor;
    @ColorInt
    final int mSelectedTextColor;
    @ColorInt
    final int mSelectedTextBackgroundColor;

    MentionSpanConfig(int textColor, int textBackgroundColor, int selectedTextColor, int selectedTextBackgroundColor) {
        mTextColor = textColor;
        mTextBackgroundColor = textBackgroundColor;
        mSelectedTextColor = selectedTextColor;
        mSelectedTextBackgroundColor = selectedTextBackgroundColor;
    }

    /** Defaults: blue text on no background; when selected, white text on blue. */
    public static class Builder {
        private int mTextColor = 0xFF00A0DC;
        private int mTextBackgroundColor = Color.TRANSPARENT;
        private int mSelectedTextColor = Color.WHITE;
        private int mSelectedTextBackgroundColor = 0xFF0077B5;

        public Builder setMentionTextColor(@ColorInt int color) {
            mTextColor = color;
            return this;
        }

        public Builder setMentionTextBackgroundColor(@ColorInt int color) {
            mTextBackgroundColor = color;
            return this;
        }

        public Builder setSelectedMentionTextColor(@ColorInt int color) {
            mSelectedTextColor = color;
            return this;
        }

        public Builder setSelectedMentionTextBackgroundColor(@ColorInt int color) {
            mSelectedTextBackgroundColor = color;
            return this;
        }

        public MentionSpanConfig build() {
            return new MentionSpanConfig(mTextColor, mTextBackgroundColor, mSelectedTextColor, mSelectedTextBackgroundColor);
        }
    }
}
