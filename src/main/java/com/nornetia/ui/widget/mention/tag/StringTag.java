/*
 * The common base of all tags. It records a range, the raw matched markup and the text to display,
 * and each subclass supplies the spans.
 */
package com.nornetia.ui.widget.mention.tag;

public abstract class StringTag {

    public final String mTag;
    public int mStart;
    public int mEnd;
    public String mText;

    /**
     * The constructor is package-private, so only classes in this package can subclass StringTag.
     */
    StringTag(int start, int end, String tag, String text) {

        mStart = start;
        mEnd = end;
        mTag = tag;
        mText = text;
    }

    /**
     * Implementations may return null, as ConvertTag and HashTag do.
     */
    public abstract Object[] getSpans();
}
