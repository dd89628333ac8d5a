package com.nornetia.jobs.util;

import android.app.NotificationManager;
import android.content.Context;

import com.nornetia.MyApplication;
import com.nornetia.jobs.BaseJob;
import com.nornetia.util.LogUtils;
import com.birbit.android.jobqueue.Params;

/**
 * Job that removes app notifications from the status bar.
 */
public class SysNotificationJob extends BaseJob {
    private static final String TAG                = LogUtils.makeLogTag(SysNotificationJob.class);
    private static final int    DEFAULT_RETRY_LIMIT = 1;

    // Which notifications to clear
    private final boolean mWithGroup;
    private final boolean mAllNotifications;
    private final int     mNotifId;

    /**
     * Creates a job clearing all notifications
     *
     * @return instance of SysNotificationJob
     */
    public static SysNotificationJob clearAll() {
        // -1 means no specific ID; cancelAll ignores the ID anyway.
        return new SysNotificationJob(-1, false, true);
    }

    /**
     * Creates a job clearing the default notification
     *
     * @param withGroup Whether to remove all stacked notifications in notif group
     * @return instance of SysNotificationJob
     */
    public static SysNotificationJob clear(boolean withGroup) {
        // Passing -1 selects the default notification ID 2 in onRunTreatment.
        return new SysNotificationJob(-1, withGroup, false);
    }

    /**
     * Creates a job clearing the given notification
     *
     * @param notifId The notification index to remove from the statusbar
     * @return instance of SysNotificationJob
     */
    public static SysNotificationJob clear(int notifId) {
        return new SysNotificationJob(notifId, false, false);
    }

    /**
     * Unique constructor
     *
     * @param notifId          The notification index to remove from the statusbar
     */
    private SysNotificationJob(int notifId, boolean withGroup, boolean clearAllNotif) {
        super(new Params(1000), true);
        mWithGroup = withGroup;
        mNotifId = notifId;
        mAllNotifications = clearAllNotif;
    }

    /**
     * Removes the requested notifications from the status bar
     */
    @Override
    protected void onRunTreatment() {
        NotificationManager notifMgr = (NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app posted, regardless of ID or group.
        if (mAllNotifications) notifMgr.cancelAll();
        else {
            // -1 is mapped to ID 2, so clear(-1) behaves exactly like clear(false).
            notifMgr.cancel(mNotifId == -1 ? 2 : mNotifId);
            // Remove all stacked notif having group as id (to remove the group)
            if (mWithGroup) {
                // Cancels every ID from 16 to 255 inclusive (240 calls); notifications outside
                // this range are left untouched.
                for (int i = 16; i <= 255; i++)
                    notifMgr.cancel(i);
            }
        }
    }

    @Override
    protected int getRealRetryLimit() {
        return DEFAULT_RETRY_LIMIT;
    }

    @Override
    public void onAdded() {
        // Do nothing
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable,
                            int statusCode, String errMsg) {
        // Do nothing
    }

}
