/*
 * A hashtag range with no display text and no spans.
 */
package com.nornetia.ui.widget.mention.tag;

public class HashTag extends StringTag {

    public HashTag(int start, int end, String tagHash) {
        super(start, end, tagHash, null);
    }

    @Override
    public Object[] getSpans() {
        return null;
    }
}
