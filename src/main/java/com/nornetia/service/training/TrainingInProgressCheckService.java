/*
 * Handles queued work by restarting the training timers foreground service with the start time and
 * id of the current training. It does so only while a training is in progress, its notification
 * isn't disabled and NavUtils reports this service as running; otherwise the work is a no-op.
 */
package com.nornetia.service.training;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.nornetia.MyApplication;
import com.nornetia.util.NavUtils;

public class TrainingInProgressCheckService extends JobIntentService {
    /**
     * JobIntentService expects one fixed job id per service class for every enqueue.
     */
    private static final int JOB_ID = 1;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, TrainingInProgressCheckService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress()
                && !MyApplication.getInstance().getDataHolder().getCurrentTrainingNotificationDisabled()
                && NavUtils.isServiceRunning(TrainingInProgressCheckService.class)) {
            ContextCompat.startForegroundService(MyApplication.getInstance(),
                    TrainingTimersService.newInstance(
                            TrainingTimersService.createBundle(MyApplication.getInstance().getDataHolder().getCurrentTrainingStartedAt(),
                                    MyApplication.getInstance().getDataHolder().getCurrentTrainingId())));
        }
    }
}
