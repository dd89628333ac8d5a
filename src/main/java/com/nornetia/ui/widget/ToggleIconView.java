package com.nornetia.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.nornetia.R;

/**
 * Icon with an on and an off state: painted in the "on" colour when on, in the icon colour
 * otherwise. A tap toggles it and tells the new state, but taps closer together than the threshold
 * delay are ignored.
 */
public class ToggleIconView extends IconView {

    public interface OnClickToggleListener {
        void onClick(View view, boolean state);
    }

    private boolean mState = false;
    private int mOnFillColor;
    private int mOffFillColor;
    private long mThresholdDelay = 0;
    private long mLastToggleTime = 0;
    private OnClickToggleListener mOnClickToggleListener;

    public ToggleIconView(Context context) {
        super(context);
        init(context);
    }

    public ToggleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToggleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mOffFillColor = ContextCompat.getColor(context, R.color.toggle_icon_off);
        // Until setOnFillColor is called, both states share one colour and the state does not
        // show.
        mOnFillColor = mOffFillColor;
        refresh();
    }

    public void setOnClickToggleListener(OnClickToggleListener listener) {
        mOnClickToggleListener = listener;
        // Taps toggle only once this has been called, even with a null listener.
        setOnClickListener(v -> {
            long now = SystemClock.elapsedRealtime();
            // Ignored taps do not move the last toggle time. With a 500 ms delay, taps at 0, 300
            // and 600 ms toggle only at 0 and 600.
            if (now - mLastToggleTime < mThresholdDelay) {
                return;
            }
            mLastToggleTime = now;

            setState(!mState);
            if (mOnClickToggleListener != null) {
                mOnClickToggleListener.onClick(this, mState);
            }
        });
    }

    public boolean getState() {
        return mState;
    }

    public void setState(boolean state) {
        // Setting the state from code tells no listener and does not restart the delay.
        mState = state;
        refresh();
    }

    public void setOnFillColor(int color) {
        mOnFillColor = color;
        refresh();
    }

    /**
     * Least time between two toggles, in milliseconds.
     */
    public void setThresholdDelay(int delay) {
        mThresholdDelay = delay;
    }

    private void refresh() {
        setFillColor(mState ? mOnFillColor : mOffFillColor);
    }
}
