/*
 * ScrollView that intercepts a touch only when the base ScrollView would and the gesture detector
 * reports a mostly vertical scroll, leaving horizontal drags to its children.
 */
package com.nornetia.ui.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private final GestureDetector mGestureDetector;


    public VerticalScrollView(Context context, final AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new YScrollDetector());

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Both checks must hold for the scroll view to take over the gesture.
        return super.onInterceptTouchEvent(event) && mGestureDetector.onTouchEvent(event);

    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
                final float distanceX, final float distanceY) {
            // For example, a distanceX of 3 and a distanceY of 10 count as vertical and return
            // true.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }

    }
}
