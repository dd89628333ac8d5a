package com.nornetia.ui.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Non-swipeable pager that keeps the state of the page views it drops, by position, so that a
 * page built again at the same position gets its inputs back.
 */
public class SavingViewStateViewPager extends NoSwipePager {

    /**
     * Page position to saved view states, kept for the pager's lifetime.
     */
    private final SparseArray<SparseArray<Parcelable>> mViewStates = new SparseArray<>();

    public SavingViewStateViewPager(Context context) {
        super(context);
    }

    public SavingViewStateViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void saveViewState(int position, View view) {
        SparseArray<Parcelable> state = new SparseArray<>();
        // Only child views with ids keep state, keyed by id, so ids must be unique within a page.
        view.saveHierarchyState(state);
        // Replaces any state saved earlier at this position.
        mViewStates.put(position, state);
    }

    public void restoreViewState(int position, View view) {
        SparseArray<Parcelable> state = mViewStates.get(position);
        // With nothing saved for the position, the page is left as built.
        if (state != null) {
            view.restoreHierarchyState(state);
        }
    }
}
