package com.nornetia.service.job;

import androidx.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.nornetia.MyApplication;

/**
 * The service through which the Android job scheduler wakes the app to run the jobs of the queue
 * that wait for a condition (such as the network).
 */
public class MyJobService extends FrameworkJobSchedulerService {

    @NonNull
    @Override
    protected JobManager getJobManager() {
        // The scheduler has to run the same JobManager the app adds jobs to, so it takes the one
        // the application holds.
        return MyApplication.getInstance().getJobManager();
    }
}
