package com.nornetia.service.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.graphics.Bitmap;
import android.text.Spanned;

import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.training.TrainingForm;
import com.nornetia.util.LogUtils;

/**
 * The ongoing notification of the training in progress, with the time elapsed since it started.
 * When shown for the timers service, it keeps that service in the foreground.
 */
public class SendTrainingNotification extends SendNotificationAsyncTask {
    private static final String TAG = LogUtils.makeLogTag(SendTrainingNotification.class);

    public static final String NAME = "SendTrainingNotification";

    private static final String CHANNEL_TRAINING = "training";
    /**
     * The fixed id makes each update replace the same notification. Ids from sNextId are posted
     * under other tags, so they never match it.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Service mService;
    private final String mTrainingId;
    private final String mTrainingName;
    private final long mStartedAt;
    private final Spanned mIndication;
    private final boolean mIsForeground;

    /**
     * @param service      the service the notification belongs to
     * @param startedAt    start of the training, in milliseconds
     * @param indication   where the user is in the training
     * @param isForeground true to keep the service in the foreground with the notification
     */
    public SendTrainingNotification(Service service, String trainingId, String trainingName, long startedAt,
                                    Spanned indication, boolean isForeground) {
        mService = service;
        mTrainingId = trainingId;
        mTrainingName = trainingName;
        mStartedAt = startedAt;
        mIndication = indication;
        mIsForeground = isForeground;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getName() {
        return NAME;
    }

    @Override
    protected void parseData(String... strings) {
        // Everything comes with the constructor.
        mTitle = mTrainingName;
    }

    @Override
    protected GenericActivity.GenericType getGenericType() {
        return GenericActivity.GenericType.TRAINING;
    }

    @Override
    protected PendingIntent getPendingIntent() {
        return getPendingIntentBasedOnMainActivity(-1, -1, 2, 2, TrainingForm.createBundle(mTrainingId, mTrainingName));
    }

    @Override
    protected Bitmap getFinalBitmap(Bitmap bitmap) {
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        NotificationManager manager = getNotificationManager(getContext());
        if (manager == null) {
            return;
        }
        createChannel(getContext(), manager, CHANNEL_TRAINING, R.string.notification_channel_training,
                NotificationManager.IMPORTANCE_LOW);

        // The system counts up from mStartedAt: a training started 90 seconds ago shows 01:30.
        // Only the first post alerts; later posts with the same id update silently.
        Notification notification = new Notification.Builder(getContext(), CHANNEL_TRAINING)
                .setSmallIcon(R.drawable.ic_company)
                .setContentTitle(getTitle())
                .setContentText(mIndication)
                .setWhen(mStartedAt)
                .setUsesChronometer(true)
                .setShowWhen(true)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setContentIntent(getPendingIntent())
                .build();

        if (mIsForeground && mService != null) {
            // This is posted without a tag, unlike the notify() branch.
            mService.startForeground(NOTIFICATION_ID, notification);
        } else {
            manager.notify(NAME, NOTIFICATION_ID, notification);
        }
    }

    /**
     * Removes the notification of the training.
     */
    public static void clear() {
        NotificationManager manager = getNotificationManager(MyApplication.getInstance());
        if (manager != null) {
            manager.cancel(NAME, NOTIFICATION_ID);
            // Both forms are cancelled: the tagged one from notify() and the untagged one from
            // startForeground().
            manager.cancel(NOTIFICATION_ID);
        }
    }
}
