package com.nornetia.ui.base;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.nornetia.MyApplication;
import com.nornetia.jobs.util.InitJob;
import com.nornetia.util.LogUtils;

/**
 * Observes the whole application process: each time the app comes back to the foreground with a
 * logged user, the setup, the user and the unseen notifications count are refreshed.
 */
public class AppLifecycleObserver implements LifecycleEventObserver {

    private static final String TAG = LogUtils.makeLogTag(AppLifecycleObserver.class);

    /**
     * The first start is the app launch, whose init is run by the main screen.
     */
    private boolean mIsFirstStart = true;

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        // ON_START comes each time the app returns to the foreground; ON_STOP is only logged.
        if (event == Lifecycle.Event.ON_START) {
            onAppForeground();
        } else if (event == Lifecycle.Event.ON_STOP) {
            LogUtils.LOGD(TAG, "App in background");
        }
    }

    private void onAppForeground() {
        LogUtils.LOGD(TAG, "App in foreground");
        // The first ON_START is the launch itself, so nothing is refreshed then.
        if (mIsFirstStart) {
            mIsFirstStart = false;
            return;
        }
        // Without a logged user nothing is refreshed.
        if (MyApplication.getInstance().getDataHolder().isUserLogged()) {
            // A light init refreshes the setup, the user and the unseen notifications count.
            MyApplication.getInstance().getJobManager().addJobInBackground(InitJob.init(InitJob.Action.LIGHT_INIT));
        }
    }
}
