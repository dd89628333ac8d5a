/*
 * Rebuilds a row of dot views from scratch whenever a pager is set or the attached pager selects a
 * page. setViewPager moves the single page-change listener from the old pager to the new one, so
 * one pager at a time drives the dots. refreshDots reads the adapter's count and current item,
 * picks a window of up to five pages around the current one, and adds one oval drawable per page,
 * in the theme accent for the current page.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.util.ColorUtils;

/**
 * Dots under a picture pager, as in photo feeds: at most {@link #MAX_VISIBLE_DOTS} dots are shown,
 * the window follows the current page, and dots far from it are smaller.
 */
public class PagerInstagramIndicator extends LinearLayoutCompat {

    private static final int MAX_VISIBLE_DOTS = 5;

    private ViewPager mViewPager;

    /**
     * Only a page selection triggers a refresh; a change in the adapter's count alone leaves the
     * dots as they are until the next selection or setViewPager call.
     */
    private final ViewPager.SimpleOnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshDots();
        }
    };

    public PagerInstagramIndicator(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public PagerInstagramIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public PagerInstagramIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        }
        refreshDots();
    }

    private void refreshDots() {
        removeAllViews();

        // No pager, no adapter, or a single page leaves the row empty, since every dot was removed
        // above.
        int count = mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
        if (count <= 1) {
            return;
        }

        int current = mViewPager.getCurrentItem();
        int visible = Math.min(count, MAX_VISIBLE_DOTS);
        // Centres the window on the current page but clamps it to 0..count-visible; e.g. count 8,
        // current 7: 7-2 is 5, count-visible is 3, so first is 3 and dots 3 to 7 show.
        int first = Math.max(0, Math.min(current - visible / 2, count - visible));

        float density = getResources().getDisplayMetrics().density;
        int accent = ColorUtils.getThemeAccent1Color(getContext());

        for (int i = first; i < first + visible; i++) {
            // Dots at the edges of a partial window are drawn smaller, telling that more follow
            boolean isEdge = (i == first && first > 0) || (i == first + visible - 1 && first + visible < count);
            // Sizes are in dp scaled by density, e.g. 6dp at density 2 gives 12px; each dot also
            // gets 3dp margins on both sides.
            int size = Math.round((isEdge ? 4 : 6) * density);

            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? accent : 0x66AAAAAA);

            View dotView = new View(getContext());
            dotView.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(Math.round(3 * density), 0, Math.round(3 * density), 0);
            addView(dotView, params);
        }
    }
}
