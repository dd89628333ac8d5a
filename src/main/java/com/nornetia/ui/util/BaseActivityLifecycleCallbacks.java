/*
 * Records the latest lifecycle step of TrainingRunnerActivity by filtering the application-wide
 * activity callbacks; every other activity is ignored. A single field holds the state, so if more
 * than one TrainingRunnerActivity exists, the state is whichever one reported last.
 */
package com.nornetia.ui.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornetia.ui.training.TrainingRunnerActivity;

public class BaseActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public enum ActivityState {
        UNKNWON,
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    /**
     * The state stays UNKNWON until the first callback from a TrainingRunnerActivity. After
     * onActivityDestroyed it stays DESTROYED until a new one is created.
     */
    private ActivityState mTrainingRunnerActivityState = ActivityState.UNKNWON;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.CREATED;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.STARTED;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.RESUMED;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.PAUSED;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.STOPPED;
        }
    }

    /**
     * Saving instance state leaves the tracked state unchanged.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof TrainingRunnerActivity) {
            mTrainingRunnerActivityState = ActivityState.DESTROYED;
        }
    }

    /**
     * The value only changes once this object is registered as the application's lifecycle
     * callbacks.
     */
    public ActivityState getTrainingRunnerActivityState() {
        return mTrainingRunnerActivityState;
    }
}
