package com.nornetia.ui.presentation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import com.nornetia.ui.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Scroll view put inside the pages of a vertical pager: a touch down on it is posted so the pager
 * shows its page indicator, as a touch on the pager itself does.
 */
public class VerticalNestedScrollview extends NestedScrollView {

    /**
     * Posted on the default EventBus at the start of each touch inside the scroll view.
     */
    public static class VerticalPagerTouchDownEvent extends BaseEvent {
    }

    public VerticalNestedScrollview(Context context) {
        super(context);
    }

    public VerticalNestedScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalNestedScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is posted, so a gesture posts one event. The result is left to the
        // parent, so scrolling works as before.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            EventBus.getDefault().post(new VerticalPagerTouchDownEvent());
        }
        return super.onInterceptTouchEvent(ev);
    }
}
