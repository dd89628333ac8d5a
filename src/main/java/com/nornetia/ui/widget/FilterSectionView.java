package com.nornetia.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.LinearLayoutCompat;

/**
 * Section of filter tiles laid out in rows of {@link #COLUMNS_COUNT} tiles; the static helpers
 * size the tiles and hand out the row a new tile goes in.
 */
public class FilterSectionView extends LinearLayoutCompat {

    public static final int COLUMNS_COUNT = 4;

    public FilterSectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FilterSectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public FilterSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * Width of a tile so that a row of tiles fills the screen width, less the margin on each side.
     */
    public static int computeButtonWidthSize(int marginSize) {
        // Uses the whole display's width, not this view's.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        // With 1080 pixels and a margin of 40: (1080 - 80) / 4 = 250. Integer division drops any
        // remainder.
        return (screenWidth - (2 * marginSize)) / COLUMNS_COUNT;
    }

    /**
     * The last row of the section while it has room, otherwise a new row added at the end.
     */
    public static LinearLayoutCompat getAvailableLinearLayoutCompat(ViewGroup section, Context context) {
        int count = section.getChildCount();
        // A last child that is not a LinearLayoutCompat is not reused; a new row follows it.
        if (count > 0 && section.getChildAt(count - 1) instanceof LinearLayoutCompat) {
            LinearLayoutCompat lastRow = (LinearLayoutCompat) section.getChildAt(count - 1);
            // A row is full at COLUMNS_COUNT tiles.
            if (lastRow.getChildCount() < COLUMNS_COUNT) {
                return lastRow;
            }
        }

        LinearLayoutCompat row = new LinearLayoutCompat(context);
        row.setOrientation(HORIZONTAL);
        // Each new row is horizontal and as wide as the section.
        section.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
