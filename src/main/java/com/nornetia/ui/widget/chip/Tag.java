package com.nornetia.ui.widget.chip;

/**
 * A tag of a content (category, type, level, brand, muscle...) shown as a chip in the forms.
 */
public interface Tag extends TagElement {
}
