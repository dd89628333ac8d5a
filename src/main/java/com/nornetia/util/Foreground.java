/*
 * Counts the app's resumed activities through lifecycle callbacks registered once on the
 * Application. The app is in the foreground while that count is above zero. A single shared
 * instance is created by init, or lazily by get from any context whose application context is the
 * Application. Every method that touches the count is synchronized, so it can be read from any
 * thread while the callbacks update it.
 */
package com.nornetia.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground: at least one of its activities is resumed.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground sInstance;

    /**
     * Only resumes seen after registration are counted, so init has to run before the first
     * activity resumes for this number to match the screen.
     */
    private int mResumed = 0;

    private Foreground() {
    }

    public static synchronized Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            // Registration happens only with the first instance, so repeated init calls never
            // double-count resumes.
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static synchronized Foreground get(Context context) {
        if (sInstance == null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof Application) {
                return init((Application) appContext);
            }
            // This is reached only when the context's application context is not an Application.
            throw new IllegalStateException("Foreground is not initialised");
        }
        return sInstance;
    }

    public synchronized boolean isForeground() {
        return mResumed > 0;
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        mResumed++;
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        // Clamped at 0 so that a pause whose resume was never counted cannot push the count
        // negative.
        mResumed = Math.max(0, mResumed - 1);
    }

    /**
     * Only resume and pause change the count. The remaining callbacks are required by the
     * interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
