package com.nornetia.ui.util;

import android.os.SystemClock;

/**
 * Lets one click through per time window, so a quick double tap does not open a screen or send
 * a request twice.
 */
public class MultiClicksFilter {

    private static final int DEFAULT_DELAY_MS = 1000;

    private final int mDelayMs;

    /**
     * Time of the last accepted click, 0 when none was accepted yet.
     */
    private long mLastClickMs;

    public MultiClicksFilter() {
        this(DEFAULT_DELAY_MS);
    }

    public MultiClicksFilter(int delayMs) {
        mDelayMs = delayMs;
    }

    /**
     * True when the window since the last accepted click has passed; the click is then recorded.
     */
    public synchronized boolean isClickEnable() {
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime counts from boot and ignores clock changes. With 1000 ms, clicks at 5000
        // and 5600 give true then false; one at 6000 passes again.
        if (mLastClickMs == 0 || now - mLastClickMs >= mDelayMs) {
            mLastClickMs = now;
            return true;
        }
        return false;
    }

    /**
     * Restarts the window from now, whatever the last click was.
     */
    public synchronized void refresh() {
        mLastClickMs = SystemClock.elapsedRealtime();
    }

    /**
     * Lets the next click through at once.
     */
    public synchronized void reset() {
        mLastClickMs = 0;
    }
}
