package com.nornetia.ui.util;

import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Lets one web service call of each kind through per time window, so the same request is not
 * sent again while the previous one is still fresh.
 */
public class MultiWSCallsFilter {

    private static final int DEFAULT_DELAY_MS = 1000;

    private final int mDelayMs;

    /**
     * Time of the last accepted call, by call id.
     */
    private final SparseArray<Long> mLastCallsMs = new SparseArray<>();

    public MultiWSCallsFilter() {
        this(DEFAULT_DELAY_MS);
    }

    public MultiWSCallsFilter(int delayMs) {
        mDelayMs = delayMs;
    }

    /**
     * True when no call with this id was accepted within the window; the call is then recorded.
     */
    public synchronized boolean isCallEnable(int callId) {
        long now = SystemClock.elapsedRealtime();
        Long last = mLastCallsMs.get(callId);
        // Each id has its own window, so id 1 never holds back id 2. A rejected call leaves the
        // window start where it was.
        if (last == null || now - last >= mDelayMs) {
            mLastCallsMs.put(callId, now);
            return true;
        }
        return false;
    }

    /**
     * Forgets every call, so the next call of each kind goes through.
     */
    public synchronized void resetAll() {
        mLastCallsMs.clear();
    }
}
