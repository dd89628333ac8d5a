package com.nornetia.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornetia.MyApplication;
import com.nornetia.service.training.TrainingInProgressCheckService;
import com.nornetia.util.LogUtils;

/**
 * Wakes the app at regular times to check that the training in progress still has its timers
 * service running, and restarts it when the system stopped it.
 */
public class AlarmService extends BroadcastReceiver {
    private static final String TAG = LogUtils.makeLogTag(AlarmService.class);

    /**
     * Together with the same intent it identifies the PendingIntent. FLAG_UPDATE_CURRENT reuses
     * it, so scheduling again replaces the alarm instead of adding one.
     */
    private static final int REQUEST_CODE = 1;

    /**
     * Schedules the alarm; scheduling it again replaces the previous one.
     */
    public static void createInstance(MyApplication application) {
        AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            LogUtils.LOGE(TAG, "No alarm manager");
            return;
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(application, REQUEST_CODE,
                new Intent(application, AlarmService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // ELAPSED_REALTIME does not wake the device; a due alarm fires when the device is next
        // awake. The first run is fifteen minutes from now, and the system may shift runs to batch
        // them.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm stays scheduled without a training in progress; each run just does nothing
        // then.
        if (MyApplication.getInstance().getDataHolder().isTrainingInProgress()) {
            TrainingInProgressCheckService.enqueueWork(context, new Intent(context, TrainingInProgressCheckService.class));
        }
    }
}
