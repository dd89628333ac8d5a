package com.nornetia.ui.adapter.generic;

import android.content.Context;
import android.view.View;

import com.nornetia.model.generic.GenericItem;

import java.util.ArrayList;

/**
 * Grid of generic cards, as many per row as the list has columns.
 */
public class ItemAbstractAdapter extends ItemGenericAdapter {

    private final boolean mIsCompact;

    /**
     * @param isCompact cards without picture
     */
    public ItemAbstractAdapter(long uniqueId, ArrayList<GenericItem> items, int columnsCount, boolean isCompact,
                               ItemGenericSectionAdapter.ItemGenericListener listener, Context context) {
        // A ratio of 1 gives each card exactly the screen width divided by the columns.
        super(uniqueId, items, columnsCount, 1F, listener, context);
        mIsCompact = isCompact;
    }

    @Override
    protected BaseItemGenericRecyclerViewHolder createCardViewHolder(View view) {
        // Each card gets the columns count, ratio and compact flag of this adapter.
        return new ViewHolder(view, mColumnsCount, mIsCompact, mRatio, getContext());
    }
}
