package com.nornetia.ui.widget.chip;

/**
 * Anything shown as a chip: only its text is needed.
 */
public interface TagElement {

    /**
     * Used as the chip label. The chip also keeps the whole element as its view tag.
     */
    String getText();
}
