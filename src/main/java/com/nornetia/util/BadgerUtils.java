package com.nornetia.util;

import android.content.Context;
import android.content.Intent;

import com.nornetia.MyApplication;

/**
 * The count shown on the launcher icon.
 */
public class BadgerUtils {

    private static final String TAG = LogUtils.makeLogTag(BadgerUtils.class);

    /**
     * The launchers that read a badge count from a broadcast take it from this action.
     */
    private static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    private BadgerUtils() {
    }

    /**
     * Shows the count on the launcher icon, or clears it with 0, on launchers that take the count
     * from a broadcast.
     */
    public static void applyCount(int count) {
        // The application context lets this run without an activity.
        Context context = MyApplication.getInstance();
        // Negative counts are sent as 0, which clears the badge: applyCount(-3) sends 0.
        int badgeCount = Math.max(0, count);
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        intent.putExtra("badge_count", badgeCount);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // Null when the package has no launch activity; the broadcast is still sent.
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
        LogUtils.LOGD(TAG, "applyCount() " + badgeCount);
    }

    private static String getLauncherClassName(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch != null && launch.getComponent() != null ? launch.getComponent().getClassName() : null;
    }
}
