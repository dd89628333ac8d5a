/*
 * Shows sections in a vertical RecyclerView with 24dp gaps. setListener builds the adapter over
 * the mSections list, and setData refills that list in place and notifies the adapter. setData can
 * run before or after setListener: with no adapter yet, the data is only stored and the visibility
 * updated.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.model.generic.Section;
import com.nornetia.ui.adapter.generic.ItemSectionAdapter;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.VSpacesItemDecoration;
import com.nornetia.util.HelpUtils;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Slice of the contents of a profile or product, by section, each with its horizontal list of
 * cards. The listener is told of the clicks. Without section the slice hides itself.
 */
public class SliceAbstractList extends SliceView {

    private final RecyclerView mListView;
    private final ArrayList<Section> mSections = new ArrayList<>();
    private ItemSectionAdapter mAdapter;

    public SliceAbstractList(Context context) {
        this(context, null);
    }

    public SliceAbstractList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = findViewById(R.id.slice_list);
        mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mListView.addItemDecoration(new VSpacesItemDecoration(UIUtils.getDpAsPixels(24)));
        // Nested scrolling is off, so the list does not run its own nested scroll inside an
        // enclosing scroll container.
        mListView.setNestedScrollingEnabled(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_list_view;
    }

    public void setListener(ItemSectionAdapter.ItemSectionListener listener) {
        // Each call builds a new adapter with a freshly generated integer and replaces the
        // previous one.
        mAdapter = new ItemSectionAdapter(HelpUtils.generateUniqueInteger(), mSections, listener, getContext());
        mListView.setAdapter(mAdapter);
    }

    public void setData(ArrayList<Section> sections) {
        // Clearing first makes null behave like an empty list: the sections are emptied and the
        // slice is hidden.
        mSections.clear();
        if (sections != null) {
            mSections.addAll(sections);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Visibility follows the stored count even when no adapter exists yet.
        setVisibility(mSections.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
