/*
 * Footers are kept in a list, and the grid's data adapter is remembered unwrapped in
 * mWrappedAdapter. setAdapter unwraps any HeaderViewListAdapter it is given and wraps the data
 * adapter again with the current footer list. Adding or removing a footer calls setAdapter again
 * on the remembered adapter, which rebuilds the wrapper.
 */
package com.nornetia.ui.widget.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * GridView that can hold footer views, as ListView does: its adapter is always wrapped in a
 * HeaderViewListAdapter holding the footers after the data items.
 */
public class HFGridView extends GridView {

    /**
     * Never filled here, so the wrapper holds no headers; the list exists because
     * HeaderViewListAdapter takes both.
     */
    private final ArrayList<ListView.FixedViewInfo> mHeaderViewInfos = new ArrayList<>();
    private final ArrayList<ListView.FixedViewInfo> mFooterViewInfos = new ArrayList<>();
    private ListAdapter mWrappedAdapter;

    public HFGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HFGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View v) {
        // FixedViewInfo is an inner class of ListView, so a ListView is built only to create it.
        ListView.FixedViewInfo info = new ListView(getContext()).new FixedViewInfo();
        info.view = v;
        info.data = null;
        info.isSelectable = false;
        mFooterViewInfos.add(info);
        if (mWrappedAdapter != null) {
            // Re-wrapping shows the new footer at once; with no adapter yet, the first setAdapter
            // picks it up.
            setAdapter(mWrappedAdapter);
        }
    }

    public boolean removeFooterView(View v) {
        for (int i = 0; i < mFooterViewInfos.size(); i++) {
            // Views are compared by identity, and only the first matching entry is removed.
            if (mFooterViewInfos.get(i).view == v) {
                mFooterViewInfos.remove(i);
                if (mWrappedAdapter != null) {
                    setAdapter(mWrappedAdapter);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        mWrappedAdapter = adapter;
        super.setAdapter(adapter != null ? new HeaderViewListAdapter(mHeaderViewInfos, mFooterViewInfos, adapter) : null);
    }
}
