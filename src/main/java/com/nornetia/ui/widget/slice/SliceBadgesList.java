/*
 * Shows badges in a horizontal RecyclerView and reports a badge tap to the listener with its
 * position. Clicks come from a touch listener and are checked against the adapter's data. The
 * header keeps its base text in mHeader, and setData rebuilds the header from it with the total
 * count appended.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.Badge;
import com.nornetia.ui.adapter.ItemSliceBadgeAdapter;
import com.nornetia.ui.widget.RecyclerItemClickListener;
import com.nornetia.ui.widget.list.PagingList;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.HSpacesItemDecoration;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Slice of the badges of a profile, as a horizontal list; its header gives the total number of
 * badges, and a click on a badge tells the listener.
 */
public class SliceBadgesList extends SliceView {

    private final RecyclerView mListView;
    private ItemSliceBadgeAdapter mAdapter;
    private PagingList.OnItemListClickListener mOnItemListClickListener;
    private String mHeader;

    public SliceBadgesList(Context context) {
        this(context, null);
    }

    public SliceBadgesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = findViewById(R.id.slice_list);
        mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mListView.addItemDecoration(new HSpacesItemDecoration(UIUtils.getDpAsPixels(8)));
        mListView.setNestedScrollingEnabled(false);
        // Clicks are detected by a touch listener on the list, not on each item. A tap is
        // forwarded only when a listener, an adapter and data exist and the position is inside the
        // data, so a stray position never reaches the listener.
        mListView.addOnItemTouchListener(new RecyclerItemClickListener(context, mListView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mOnItemListClickListener != null && mAdapter != null && mAdapter.getData() != null
                        && position >= 0 && position < mAdapter.getData().size()) {
                    mOnItemListClickListener.onItemClick(position, false);
                }
            }

            // Long presses are ignored.
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_list_view;
    }

    @Override
    public void setHeader(String header) {
        // The plain text is kept so that setData can add the count to it each time without
        // stacking counts.
        mHeader = header;
        super.setHeader(header);
    }

    public void setAdapter(ItemSliceBadgeAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    public ItemSliceBadgeAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemListClickListener(PagingList.OnItemListClickListener listener) {
        mOnItemListClickListener = listener;
    }

    /**
     * @param nbBadges total number of badges, which the list may not all hold
     */
    public void setData(ArrayList<Badge> badges, int nbBadges) {
        if (mAdapter != null) {
            // Null becomes an empty list before it reaches the adapter.
            mAdapter.setData(badges != null ? badges : new ArrayList<>());
        }
        // With "Badges" and 12, this calls super directly and gives "Badges (12)", leaving mHeader
        // as "Badges", so a later call with 5 gives "Badges (5)", not "Badges (12) (5)". A count
        // of 0 or less, or a null base, leaves the header as it is.
        super.setHeader(mHeader != null && nbBadges > 0 ? mHeader + " (" + nbBadges + ")" : mHeader);
    }
}
