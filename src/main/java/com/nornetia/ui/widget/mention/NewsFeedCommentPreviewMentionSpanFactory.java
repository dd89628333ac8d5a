/*
 * Creates preview mention spans and gives the first mention in a string (index 0) its own config
 * and name form. createMentionSpanConfig builds that custom config as a side effect and still
 * returns the parent's config. The index-based createMentionSpan then picks the custom config for
 * index 0 and the parent's mMentionSpanConfig for every other mention.
 */
package com.nornetia.ui.widget.mention;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.nornetia.R;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.MentionSpanConfig;
import com.linkedin.android.spyglass.mentions.Mentionable;

public class NewsFeedCommentPreviewMentionSpanFactory extends AuthorMentionSpanFactory {

    private MentionSpanConfig mCustomMentionSpanConfig;

    public NewsFeedCommentPreviewMentionSpanFactory() {
        super();
    }

    @Override
    public MentionSpan createMentionSpan(Mentionable mention, MentionSpanConfig config) {
        // A null config falls back to the span constructor without a config.
        if (config != null)
            return new NewsFeedCommentPreviewMentionSpan(mention, config, mListener);
        return new NewsFeedCommentPreviewMentionSpan(mention, mListener);
    }

    @Override
    public String getMentionFullName(CustomMentionable mention, int indexFromText) {
        // The first mention (index 0) passes false, and every later mention passes true.
        return mention.getFullName(indexFromText > 0);
    }

    @Override
    public MentionSpanConfig createMentionSpanConfig(Context context) {

        // Selected and unselected states get the same background and text colour, so selecting a
        // mention does not change its look.
        mCustomMentionSpanConfig = new MentionSpanConfig.Builder()
                .setMentionTextBackgroundColor(ContextCompat.getColor(context, R.color.background_mention))
                .setMentionTextColor(ContextCompat.getColor(context, R.color.text_1_color))
                .setSelectedMentionTextBackgroundColor(ContextCompat.getColor(context, R.color.background_mention))
                .setSelectedMentionTextColor(ContextCompat.getColor(context, R.color.text_1_color))
                .build();
        // The custom config is only stored here. The returned config is the parent's, which serves
        // mentions at other indexes.
        return super.createMentionSpanConfig(context);
    }

    @Override
    public MentionSpan createMentionSpan(Mentionable mention, int mentionIndexFromString) {

        // If createMentionSpanConfig has not run yet, mCustomMentionSpanConfig is null and the
        // index 0 span is built without a config. The result is cast to ExtendMentionSpan so its
        // index can be recorded.
        ExtendMentionSpan span = (ExtendMentionSpan) (mentionIndexFromString == 0
                ?  createMentionSpan(mention, mCustomMentionSpanConfig)
                : super.createMentionSpan(mention, mMentionSpanConfig));
        span.setMentionIndexFromString(mentionIndexFromString);
        return span;
    }
}
