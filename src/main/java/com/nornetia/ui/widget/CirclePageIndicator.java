/*
 * Follows a ViewPager2: setViewPager registers a page callback and an adapter observer, then
 * builds one child view per adapter item. A page selection only repaints the dots, while the
 * adapter's onChanged rebuilds them all, so the count follows notifyDataSetChanged. The observer
 * goes on the adapter the pager holds when setViewPager is called. Each repaint reads the theme
 * accent colour again.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.nornetia.util.ColorUtils;

/**
 * One dot per page of a {@link ViewPager2}, the current page's dot filled; laid out across or
 * down as the pager turns.
 */
public class CirclePageIndicator extends LinearLayoutCompat {

    private ViewPager2 mViewPager;

    /**
     * Held in a field so the same instance can be unregistered when the pager is replaced.
     */
    private final ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            refreshDots(position);
        }
    };

    private final RecyclerView.AdapterDataObserver mAdapterDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            buildDots();
        }
    };

    public CirclePageIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager2 viewPager) {
        // The previous pager and its adapter are detached first, so their events no longer rebuild
        // or repaint these dots.
        if (mViewPager != null) {
            mViewPager.unregisterOnPageChangeCallback(mOnPageChangeCallback);
            if (mViewPager.getAdapter() != null) {
                mViewPager.getAdapter().unregisterAdapterDataObserver(mAdapterDataObserver);
            }
        }

        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.registerOnPageChangeCallback(mOnPageChangeCallback);
            if (mViewPager.getAdapter() != null) {
                mViewPager.getAdapter().registerAdapterDataObserver(mAdapterDataObserver);
            }
        }
        // Runs for a null pager too, which leaves no dots.
        buildDots();
    }

    private void buildDots() {
        removeAllViews();

        // No pager or no adapter gives zero dots.
        int count = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getItemCount() : 0;
        // An 8 dp dot with half its size as margin on every side: at density 3.0, a 24 px dot with
        // 12 px margins, so neighbouring dots sit 24 px apart.
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, params);
        }

        // Fills the current page's dot right after a rebuild, since a rebuild by itself triggers
        // no page selection.
        refreshDots(mViewPager != null ? mViewPager.getCurrentItem() : 0);
    }

    private void refreshDots(int currentPosition) {
        int color = ColorUtils.getThemeAccent1Color(getContext());
        for (int i = 0; i < getChildCount(); i++) {
            // A new drawable per dot on each repaint, so the accent colour in force at that moment
            // is used.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // A 1 dp outline in the accent colour on every dot.
            dot.setStroke(Math.round(getResources().getDisplayMetrics().density), color);
            // 0 is a transparent fill, so every dot but the current one is only an outline; a
            // position past the last dot leaves all of them hollow.
            dot.setColor(i == currentPosition ? color : 0);
            getChildAt(i).setBackground(dot);
        }
    }
}
