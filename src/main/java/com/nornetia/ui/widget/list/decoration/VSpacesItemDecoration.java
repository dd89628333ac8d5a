package com.nornetia.ui.widget.list.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical space between the items of a vertical list: every item but the first gets the space
 * above it.
 */
public class VSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public VSpacesItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only positions above 0 get space, so the first item sits flush and NO_POSITION, which is
        // -1, gets none.
        outRect.top = position > 0 ? mSpace : 0;
    }
}
