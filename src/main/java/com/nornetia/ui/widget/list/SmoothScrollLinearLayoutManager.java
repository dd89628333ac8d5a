/*
 * A LinearLayoutManager that can block horizontal scrolling and lets callers turn predictive item
 * animations off. It also keeps exceptions from a layout pass from escaping, and runs smooth
 * scrolls that stop with the target item aligned to the start edge.
 */
package com.nornetia.ui.widget.list;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.nornetia.util.CrashlyticsUtils;
import com.nornetia.util.LogUtils;

/**
 * Allows to set if RecyclerView could be scrolled horizontally.
 * Implements a SmoothScrolling strategy
 */
public class SmoothScrollLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = LogUtils.makeLogTag(SmoothScrollLinearLayoutManager.class);

    /**
     * Affects only horizontal scrolling; vertical scrolling is never blocked here.
     */
    private boolean mIsScrollEnabled = true;
    private boolean mWithSupportsPredictiveItemAnimations;

    /**
     * Every public constructor ends here. All of them turn predictive animations on except the
     * two-argument one, which passes its flag through.
     */
    private SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout, boolean withSupportsPredictiveItemAnimations) {
        super(context, orientation, reverseLayout);
        mWithSupportsPredictiveItemAnimations = withSupportsPredictiveItemAnimations;
    }

    public SmoothScrollLinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public SmoothScrollLinearLayoutManager(Context context, boolean withSupportsPredictiveItemAnimations) {
        this(context, VERTICAL, false, withSupportsPredictiveItemAnimations);
    }

    public SmoothScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this(context, orientation, reverseLayout, true);
    }

    public void setScrollEnabled(boolean enabled) {
        mIsScrollEnabled = enabled;
    }

    @Override
    public boolean canScrollHorizontally() {
        return mIsScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A failed layout pass is logged instead of thrown. Index errors get only a warning, while
        // any other exception is also reported through CrashlyticsUtils.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.LOGW(TAG, "onLayoutChildren() failed on RecyclerView", e);
        } catch (Exception e) {
            CrashlyticsUtils.log(TAG, e);
            LogUtils.LOGE(TAG, "onLayoutChildren() failed on RecyclerView", e);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call, and starting it replaces any smooth scroll
        // already running.
        LinearSmoothScroller smoothScroller = new TopSnappedSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return mWithSupportsPredictiveItemAnimations;
    }

    /**
     * An inner class rather than a static one, so it can ask the enclosing layout manager for the
     * scroll direction.
     */
    private class TopSnappedSmoothScroller extends LinearSmoothScroller {
        TopSnappedSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return SmoothScrollLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int getVerticalSnapPreference() {
            // SNAP_TO_START aligns the target's start edge with the list's start edge, which is
            // the top in a vertical list, instead of scrolling only until the item is visible.
            return SNAP_TO_START;
        }
    }
}
