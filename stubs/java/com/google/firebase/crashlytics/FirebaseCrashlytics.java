// Stand-in for Firebase Crashlytics' FirebaseCrashlytics, written for this project: nothing is
// sent anywhere; breadcrumbs and recorded exceptions are kept in memory and written to the Android
// log.
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide crash reporter. Whether collection is enabled is only kept: there is no report to
 * send, so the local record is made either way.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final int MAX_ENTRIES = 64;
    private static FirebaseCrashlytics sInstance;

    private final List<String> mLogs = new ArrayList<>();
    private final List<Throwable> mExceptions = new ArrayList<>();
    private boolean mCollectionEnabled = true;
    private String mUserId;

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static synchronized FirebaseCrashlytics getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseCrashlytics();
        }
        return sInstance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return mCollectionEnabled;
    }

    public synchronized void setUserId(@NonNull String identifier) {
        mUserId = identifier;
    }

    public synchronized void log(@NonNull String message) {
        keep(mLogs, message);
        Log.i(TAG, message);
    }

    public synchronized void recordException(@NonNull Throwable throwable) {
        keep(mExceptions, throwable);
        Log.w(TAG, "Recorded exception (user " + mUserId + ")", throwable);
    }

    /** Breadcrumbs kept so far, oldest first. */
    public synchronized List<String> getLogs() {
        return new ArrayList<>(mLogs);
    }

    /** Exceptions recorded so far, oldest first. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(mExceptions);
    }

    private static <T> void keep(List<T> list, T item) {
        if (list.size() == MAX_ENTRIES) {
            list.remove(0);
        }
        list.add(item);
    }
}
