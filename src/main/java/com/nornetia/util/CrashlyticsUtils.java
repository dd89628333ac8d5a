/*
 * Wraps Firebase Crashlytics: collection is switched on or off by the production check, and the
 * user id and exceptions or messages are attached to reports.
 */
package com.nornetia.util;

import androidx.annotation.Nullable;

import com.nornetia.model.user.UserPreview;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashlyticsUtils {

    public static void setup() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(HelpUtils.isProductionVersion());
    }

    public static void setUserInfos(@Nullable UserPreview userPreview) {
        if (userPreview != null) {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            // Only the numeric id is sent; a null preview leaves any earlier id in place.
            firebaseCrashlytics.setUserId(Long.toString(userPreview.id));
        }
    }

    public static void log(String tag, Exception e) {
        // The tag is not sent; only the exception is recorded as a non-fatal report.
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void log(String tag, Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    public static void log(String tag, String msg) {
        // Messages are stored as "tag: msg" lines attached to the next report.
        FirebaseCrashlytics.getInstance().log(tag + ": " + msg);
    }

    private CrashlyticsUtils() {
    }

}
