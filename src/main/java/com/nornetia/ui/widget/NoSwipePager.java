/*
 * Wraps ViewPager and gates both of its touch entry points behind one flag that starts enabled, so
 * turning it off stops swiping while page changes made from code still go through.
 */
package com.nornetia.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose swiping can be turned off; the pages then change only from code.
 */
public class NoSwipePager extends ViewPager {

    private boolean mIsPagingEnabled = true;

    public NoSwipePager(Context context) {
        super(context);
    }

    public NoSwipePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPagingEnabled(boolean enabled) {
        mIsPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With paging off no touch is consumed and drags move nothing; with it on, the ViewPager's
        // own result is returned.
        return mIsPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting leaves touches to the page's children, so views inside a page still get
        // their taps while swiping is off.
        return mIsPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
