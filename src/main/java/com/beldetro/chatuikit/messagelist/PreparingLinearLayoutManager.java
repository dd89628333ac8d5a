/*
 * A LinearLayoutManager that lays out extra pixels on the start side of the visible items, 300 by
 * default and zero on the end side. The amount comes from a constructor or the setter and is read
 * on every layout pass.
 */
package com.beldetro.chatuikit.messagelist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreparingLinearLayoutManager extends LinearLayoutManager {

    private static final int DEFAULT_EXTRA_LAYOUT_SPACE = 300;
    private int extraLayoutSpace = DEFAULT_EXTRA_LAYOUT_SPACE;


    public PreparingLinearLayoutManager(Context context) {
        super(context);
    }


    /**
     * Inflation from XML attributes keeps the default of 300.
     */
    public PreparingLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    public PreparingLinearLayoutManager(Context context, int extraLayoutSpace, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.extraLayoutSpace = extraLayoutSpace;
    }


    /**
     * No layout is requested here, so a new value applies only from the next layout pass.
     */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.extraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(@NonNull RecyclerView.State state, @NonNull int[] extraLayoutSpace) {
        // Lay out extra space before the visible items so they are prepared ahead of scrolling
        extraLayoutSpace[0] = this.extraLayoutSpace;
        // Zero in the second slot adds no extra layout past the end side.
        extraLayoutSpace[1] = 0;
    }

    @Override
    public boolean isSmoothScrolling() {
        // Logs the state each time it is queried and returns the superclass result unchanged.
        Log.e("", "isSmoothScrolling: "+super.isSmoothScrolling() );
        return super.isSmoothScrolling();
    }
}
