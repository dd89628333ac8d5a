package com.nornetia.service.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.nornetia.MyApplication;
import com.nornetia.R;
import com.nornetia.ui.generic.GenericActivity;
import com.nornetia.ui.main.MainActivity;
import com.nornetia.util.LogUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds and shows one Android notification from the strings given to execute(): parseData reads
 * them, the image (if any) is downloaded in the background, then the notification opens what
 * getPendingIntent returns. Grouped notifications are bundled under one summary.
 */
public abstract class SendNotificationAsyncTask extends AsyncTask<String, Void, Bitmap> {
    private static final String TAG = LogUtils.makeLogTag(SendNotificationAsyncTask.class);

    static final String CHANNEL_MESSAGES = "messages";

    private static final String GROUP_KEY = "com.nornetia.NOTIFICATIONS";
    private static final int GROUP_SUMMARY_ID = 0;

    // Extras read by the main activity to select its diary and feed/chat views.
    public static final String EXTRA_DEFAULT_DIARY_VIEW = "default_diary_view";
    public static final String EXTRA_DEFAULT_FEED_CHAT_VIEW = "default_feed_chat_view";

    /**
     * A single counter serves both the notification ids and the PendingIntent request codes of
     * every kind. It starts at 1 so that no notification id equals GROUP_SUMMARY_ID 0.
     */
    private static final AtomicInteger sNextId = new AtomicInteger(1);

    protected String mTitle;
    protected String mMessage;
    protected String mBitmapUrl;
    protected long mNotificationId = -1;

    /**
     * @return the tag of the notification kind, used in the logs
     */
    protected abstract String getTag();

    /**
     * @return the name of the notification kind, used as the notification tag
     */
    protected abstract String getName();

    /**
     * Reads the strings given to execute(), in the order documented by each kind.
     */
    protected abstract void parseData(String... strings);

    /**
     * @return what the notification opens when touched
     */
    protected abstract PendingIntent getPendingIntent();

    /**
     * @return the large icon from the downloaded image (null when there was none or it failed)
     */
    protected abstract Bitmap getFinalBitmap(Bitmap bitmap);

    protected CharSequence getTitle() {
        if (!TextUtils.isEmpty(mTitle)) {
            return mTitle;
        }
        // A null or empty title falls back to the app label.
        return getContext().getApplicationInfo().loadLabel(getContext().getPackageManager());
    }

    /**
     * @return true if the notification is bundled with the others under one summary
     */
    boolean acceptGrouping() {
        return true;
    }

    /**
     * @return the screen of the generic activity that shows the form bundle given to
     * getPendingIntentBasedOnMainActivity, null if there is none
     */
    protected GenericActivity.GenericType getGenericType() {
        return null;
    }

    protected Context getContext() {
        return MyApplication.getInstance();
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // parseData must set mBitmapUrl before it is read below. The fields it sets are read later
        // in onPostExecute.
        parseData(strings);
        if (TextUtils.isEmpty(mBitmapUrl)) {
            return null;
        }
        try {
            // get() blocks until the image is loaded, which is allowed here because doInBackground
            // runs off the main thread. Any failure gives a notification without a large icon.
            return Glide.with(getContext()).asBitmap().load(mBitmapUrl).submit().get();
        } catch (Exception e) {
            LogUtils.LOGE(getTag(), "Failed to load notification image " + mBitmapUrl, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        NotificationManager manager = getNotificationManager(getContext());
        if (manager == null) {
            return;
        }
        // The channel must exist before posting, or Android 8+ drops the notification.
        createChannel(getContext(), manager, CHANNEL_MESSAGES, R.string.notification_channel_messages,
                NotificationManager.IMPORTANCE_DEFAULT);

        Notification.Builder builder = new Notification.Builder(getContext(), CHANNEL_MESSAGES)
                .setSmallIcon(R.drawable.ic_company)
                .setContentTitle(getTitle())
                .setContentText(mMessage)
                .setStyle(new Notification.BigTextStyle().bigText(mMessage))
                .setLargeIcon(getFinalBitmap(bitmap))
                .setContentIntent(getPendingIntent())
                .setAutoCancel(true);

        boolean grouped = acceptGrouping();
        if (grouped) {
            builder.setGroup(GROUP_KEY);
        }
        // Each notification gets a fresh id under its kind's tag, so it is added rather than
        // replacing an earlier one.
        manager.notify(getName(), nextFreeId(manager, getName()), builder.build());

        if (grouped) {
            Notification summary = new Notification.Builder(getContext(), CHANNEL_MESSAGES)
                    .setSmallIcon(R.drawable.ic_company)
                    .setContentTitle(getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()))
                    .setGroup(GROUP_KEY)
                    .setGroupSummary(true)
                    .setAutoCancel(true)
                    .build();
            // The fixed tag and id make each summary replace the previous one instead of stacking.
            manager.notify(GROUP_KEY, GROUP_SUMMARY_ID, summary);
        }
    }

    /**
     * Opens the main activity, then the screen of getGenericType() with the form bundle on top of
     * it when both are given.
     *
     * @param newsFeedPostId      post the main activity shows at start, -1 for none
     * @param messageUserId       user whose messages the main activity shows at start, -1 for none
     * @param defaultDiaryView    diary view to select
     * @param defaultFeedChatView feed/chat view to select
     * @param formBundle          arguments of the screen to open, null for none
     */
    protected PendingIntent getPendingIntentBasedOnMainActivity(long newsFeedPostId, long messageUserId,
                                                                int defaultDiaryView, int defaultFeedChatView,
                                                                Bundle formBundle) {
        Intent mainIntent = MainActivity.newInstance(MainActivity.createBundle(newsFeedPostId, messageUserId));
        mainIntent.putExtra(EXTRA_DEFAULT_DIARY_VIEW, defaultDiaryView);
        mainIntent.putExtra(EXTRA_DEFAULT_FEED_CHAT_VIEW, defaultFeedChatView);

        GenericActivity.GenericType genericType = getGenericType();
        // The form screen opens only when both a bundle and a GenericType are given.
        Intent formIntent = (formBundle != null && genericType != null)
                ? GenericActivity.newInstance(genericType, formBundle) : null;
        return getPendingIntent(mainIntent, formIntent);
    }

    /**
     * Opens the main activity, with the given screen on top of it (null for none).
     */
    protected PendingIntent getPendingIntentBasedOnMainActivity(Intent intent) {
        return getPendingIntent(MainActivity.newInstance(MainActivity.createBundle()), intent);
    }

    private PendingIntent getPendingIntent(Intent mainIntent, Intent topIntent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getContext());
        stackBuilder.addNextIntent(mainIntent);
        if (topIntent != null) {
            stackBuilder.addNextIntent(topIntent);
        }
        int requestCode;
        // This skips request codes that already have a PendingIntent for this stack, because
        // FLAG_UPDATE_CURRENT would otherwise rewrite the extras of a notification still shown.
        do {
            requestCode = sNextId.getAndIncrement();
        } while (stackBuilder.getPendingIntent(requestCode,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);
        return stackBuilder.getPendingIntent(requestCode,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static int nextFreeId(NotificationManager manager, String tag) {
        int id;
        boolean inUse;
        do {
            id = sNextId.getAndIncrement();
            inUse = false;
            // An id is only taken when it is in use with the same tag; the same id under another
            // tag is allowed.
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                if (notification.getId() == id && TextUtils.equals(tag, notification.getTag())) {
                    inUse = true;
                    break;
                }
            }
        } while (inUse);
        return id;
    }

    static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static void createChannel(Context context, NotificationManager manager, String channelId, int nameResId, int importance) {
        // A channel is created only when missing, so its first name and importance are kept.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(nameResId), importance));
        }
    }

    /**
     * Removes the notifications shown by the app.
     *
     * @param all true to remove them all, false to keep the one of the training in progress
     */
    public static void clear(boolean all) {
        NotificationManager manager = getNotificationManager(MyApplication.getInstance());
        if (manager == null) {
            return;
        }
        if (all) {
            manager.cancelAll();
            return;
        }
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            boolean isOngoing = (notification.getNotification().flags & Notification.FLAG_ONGOING_EVENT) != 0;
            // Ongoing notifications and those of the training in progress are kept.
            if (!isOngoing && !SendTrainingNotification.NAME.equals(notification.getTag())) {
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }
}
