/*
 * A mention range whose display text comes from the span factory's full name for the mentionable
 * at its index. Its one span is built by the same factory.
 */
package com.nornetia.ui.widget.mention.tag;

import com.nornetia.ui.widget.mention.CustomMentionable;
import com.nornetia.ui.widget.mention.ExtendMentionSpanFactory;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.mentions.Mentionable;

public class MentionTag extends StringTag {

    private Mentionable             mMentionable;
    private ExtendMentionSpanFactory mSpanFactory;
    private int                     mMentionableIndex;

    public MentionTag(int start, int end, String mentionTag, Mentionable mentionable, int mentionableIndex, ExtendMentionSpanFactory spanFactory) {
        // The display name depends on the index; for example, the preview factory asks for a
        // different name form at index 0.
        super(start, end, mentionTag, spanFactory.getMentionFullName((CustomMentionable) mentionable, mentionableIndex));

        mMentionable = mentionable;
        mSpanFactory = spanFactory;
        mMentionableIndex = mentionableIndex;
    }


    /**
     * This constructor sets no mentionable or factory, and getSpans uses both.
     */
    public MentionTag(int start, int end, String mentionTag) {
        super(start, end, mentionTag, null);
    }

    @Override
    public Object[] getSpans() {
        return new MentionSpan[]{
                mSpanFactory.createMentionSpan(mMentionable, mMentionableIndex)
        };
    }
}
