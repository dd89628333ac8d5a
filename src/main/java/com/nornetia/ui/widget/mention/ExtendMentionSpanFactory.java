/*
 * Base for mention span factories that adds a regex-driven way to turn stored tags into mentions,
 * a click listener and editor-dependent thresholds. createMentionSpanConfig should be called
 * first, because it caches the config that the one-argument createMentionSpan passes on.
 * Subclasses read the package-visible pattern, matcher, editor flag, color and listener fields
 * directly.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.nornetia.util.ColorUtils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.ui.MentionsEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ExtendMentionSpanFactory extends MentionsEditText.MentionSpanFactory {

    /**
     * Null until createMentionSpanConfig runs, so spans created before then get no config.
     */
    MentionSpanConfig mMentionSpanConfig;
    final boolean mFromEditor;
    int mMentionTextColor;

    Pattern mPatternTag;
    Matcher mMatcherTag;

    ExtendMentionSpan.OnSelectMentionListener mListener;

    ExtendMentionSpanFactory() {
        this(false);
    }

    ExtendMentionSpanFactory(boolean fromEditor) {
        mFromEditor = fromEditor;
        // A default that subclasses may overwrite, as the exercise factory does with its color
        // argument.
        mMentionTextColor = ColorUtils.getTextMentionColor();
    }

    public abstract String getRegexMention();

    public abstract Mentionable createMentionFromMatcher(Matcher matcher);

    public MentionSpanConfig createMentionSpanConfig(Context context) {
        // Normal and selected mentions use the same background and text color, so selecting a
        // mention leaves its colors unchanged.
        mMentionSpanConfig = new MentionSpanConfig.Builder()
                .setMentionTextBackgroundColor(ContextCompat.getColor(context, R.color.background_mention))
                .setMentionTextColor(mMentionTextColor)
                .setSelectedMentionTextBackgroundColor(ContextCompat.getColor(context, R.color.background_mention))
                .setSelectedMentionTextColor(mMentionTextColor)
                .build();
        return mMentionSpanConfig;
    }

    public abstract WordTokenizer createWordTokenizer(Context ctx);

    public void setListener(ExtendMentionSpan.OnSelectMentionListener listener) {
        // The exercise factory reads the listener when it creates a span, so spans made before
        // this call keep the old listener.
        mListener = listener;
    }

    public MentionSpan createMentionSpan(Mentionable mention) {
        return createMentionSpan(mention, mMentionSpanConfig);
    }

    public MentionSpan createMentionSpan(Mentionable mention, int mentionIndexFromString) {
        // Builds the span the same way as the one-argument overload, from the cached config.
        return createMentionSpan(mention, mMentionSpanConfig);
    }

    public abstract String getMentionFullName(CustomMentionable mention, int index);

    public int getCursorThreshold() {
        // Outside the editor the threshold is 0; in the editor the subclass decides, and the
        // exercise factory returns 2.
        return mFromEditor ? getCursorThresholdFromEditor() : 0;
    }

    protected abstract int getCursorThresholdFromEditor();

}
