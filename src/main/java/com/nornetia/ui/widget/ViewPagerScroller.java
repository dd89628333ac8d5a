package com.nornetia.ui.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller of a view pager whose page changes last a set duration, whatever the pager asks.
 */
public class ViewPagerScroller extends Scroller {

    /**
     * The duration is in milliseconds.
     */
    private int mDuration = 250;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager asks for is dropped. Every scroll lasts mDuration.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
