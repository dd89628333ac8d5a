/*
 * A bold range that keeps the raw markup as its tag and the inner text as its text, styled with
 * one bold StyleSpan.
 */
package com.nornetia.ui.widget.mention.tag;

import android.graphics.Typeface;
import android.text.style.StyleSpan;

public class HtmlBoldTag extends StringTag {

    public HtmlBoldTag(int start, int end, String tag, String text) {
        super(start, end, tag, text);
    }

    @Override
    public Object[] getSpans() {
        return new StyleSpan[]{
                new StyleSpan(Typeface.BOLD)
        };
    }
}
