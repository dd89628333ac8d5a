/*
 * A tag that carries a replacement pair at positions 0 to 0 and adds no spans.
 */
package com.nornetia.ui.widget.mention.tag;

public class ConvertTag extends StringTag {

    public ConvertTag(String tagToConvert, String convertedTag) {
        // The arguments are swapped: the converted value becomes mTag and the original becomes
        // mText.
        super(0, 0, convertedTag, tagToConvert);
    }

    @Override
    public Object[] getSpans() {
        return null;
    }
}
