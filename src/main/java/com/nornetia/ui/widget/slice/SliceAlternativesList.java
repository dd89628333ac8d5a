/*
 * Shows alternatives in a horizontal RecyclerView with 8dp gaps, through an adapter that the
 * caller supplies. Data passes straight to that adapter, and the slice shows only when the list
 * has items. setAdapter should come first: setData before it still sets visibility, but the items
 * are dropped.
 */
package com.nornetia.ui.widget.slice;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.R;
import com.nornetia.ui.adapter.ItemAlternativeExerciseAdapter;
import com.nornetia.ui.adapter.ItemAlternativeItemBaseAdapter;
import com.nornetia.ui.widget.list.SmoothScrollLinearLayoutManager;
import com.nornetia.ui.widget.list.decoration.HSpacesItemDecoration;
import com.nornetia.util.UIUtils;

import java.util.ArrayList;

/**
 * Slice of the alternatives of a content (similar exercises, foods, workouts, program phases), as
 * a horizontal list of small cards. Without alternative the slice hides itself.
 */
public class SliceAlternativesList extends SliceView {

    private final RecyclerView mListView;
    private ItemAlternativeItemBaseAdapter mAdapter;

    public SliceAlternativesList(Context context) {
        this(context, null);
    }

    public SliceAlternativesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = findViewById(R.id.slice_list);
        // Horizontal, unlike the vertical section list; the spacing decoration below matches this
        // orientation.
        mListView.setLayoutManager(new SmoothScrollLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        mListView.addItemDecoration(new HSpacesItemDecoration(UIUtils.getDpAsPixels(8)));
        mListView.setNestedScrollingEnabled(false);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.slice_list_view;
    }

    public void setAdapter(ItemAlternativeItemBaseAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    /**
     * The adapter receives null as it is. Null or empty gives GONE, and one or more items gives
     * VISIBLE.
     */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> void setData(ArrayList<T> alternatives) {
        if (mAdapter != null) {
            mAdapter.setData(alternatives);
        }
        setVisibility(alternatives != null && alternatives.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The alternative exercises can be opened (else they are locked, premium).
     */
    public void setIsAlternativesUnlocked(boolean isAlternativesUnlocked) {
        // Only the exercise adapter has a locked state; with any other adapter, or none, this does
        // nothing.
        if (mAdapter instanceof ItemAlternativeExerciseAdapter) {
            ((ItemAlternativeExerciseAdapter) mAdapter).setIsAlternativesUnlocked(isAlternativesUnlocked);
        }
    }

    /**
     * Redraws items changed elsewhere without replacing the data; does nothing before an adapter
     * is set.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
