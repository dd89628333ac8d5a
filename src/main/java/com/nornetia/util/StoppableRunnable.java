package com.nornetia.util;

/**
 * A Runnable that can be stopped: once stopped, running it does nothing.
 */
public abstract class StoppableRunnable implements Runnable {

    /**
     * volatile, so a stop() from another thread is seen by the next run(). A run already past the
     * check still finishes.
     */
    private volatile boolean mStopped = false;

    @Override
    public final void run() {
        if (!mStopped) {
            stoppableRun();
        }
    }

    public void stop() {
        mStopped = true;
    }

    public abstract void stoppableRun();
}
