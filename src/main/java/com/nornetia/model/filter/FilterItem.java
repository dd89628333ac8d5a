/*
 * Holds one checkable entry of a tag group: an id, a display text and a mutable checked flag. The
 * group toggles it through checked(boolean). All four custom colour getters return the same
 * Integer.MAX_VALUE, and CustomTagGroup decides what that value means.
 */
package com.nornetia.model.filter;

import com.nornetia.ui.widget.CustomTagGroup;

public class FilterItem implements CustomTagGroup.Tag {
    public final String id;
    public final String text;
    public boolean isChecked;

    @Override
    public String getText() {
        return text;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    public FilterItem(String id, String text, boolean isChecked) {
        super();
        this.id = id;
        this.text = text;
        this.isChecked = isChecked;
    }

    @Override
    public void checked(boolean checked) {
        this.isChecked = checked;
    }

    @Override
    public int getCustomBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomTextColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedBackgroundColor() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getCustomPressedTextColor() {
        return Integer.MAX_VALUE;
    }
}
