package com.nornetia.ui.widget.chip;

/**
 * Tag holding only a text, for labels that are not models of their own (a food brand).
 */
public class BasicTag implements Tag {

    private final String mText;

    /**
     * The text is kept as given, with no check or copy.
     */
    public BasicTag(String text) {
        mText = text;
    }

    @Override
    public String getText() {
        return mText;
    }
}
