/*
 * Inflates a frame holding a wheel indicator, a view pager and a page-dot indicator, and keeps
 * references to all three. setViewPagerAdapter installs the pages and then ties the dot indicator
 * to the pager, so the dots follow the page shown; the getters let hosts configure the wheel and
 * the pager directly. DefaultPagerAdapter serves a fixed array of views as pages.
 */
package com.nornetia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornetia.R;
import com.nornetia.ui.widget.wheelindicator.WheelIndicatorView;

/**
 * Wheel indicator with pages of content inside the ring, and dots telling the page shown.
 */
public class GoogleWheelView extends FrameLayout {

    /**
     * Pages made of the given views, one view per page.
     */
    public static class DefaultPagerAdapter extends PagerAdapter {
        private final View[] mViews;

        public DefaultPagerAdapter(Context context, View[] views) {
            mViews = views;
        }

        @Override
        public int getCount() {
            // A null array gives an adapter with no pages.
            return mViews != null ? mViews.length : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the view itself, since instantiateItem returns the view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = mViews[position];
            // addView throws IllegalStateException when the child already has a parent, so any
            // current parent is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    private WheelIndicatorView mWheelView;
    private ViewPager mViewPager;
    private PagerInstagramIndicator mPageIndicator;

    public GoogleWheelView(Context context) {
        super(context);
        init(context);
    }

    public GoogleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoogleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_google_wheel, this, true);
        mWheelView = findViewById(R.id.wheel_indicator);
        mViewPager = findViewById(R.id.pager);
        mPageIndicator = findViewById(R.id.page_indicator);
    }

    public void setViewPagerAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // Called after setAdapter, so the indicator is linked to a pager that already has its
        // pages.
        mPageIndicator.setViewPager(mViewPager);
    }

    public WheelIndicatorView getWheelView() {
        return mWheelView;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public View getPageIndicator() {
        return mPageIndicator;
    }
}
