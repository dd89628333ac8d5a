// Stand-in for Firebase Cloud Messaging's FirebaseMessaging, written for this project: no push
// service is reachable here, so the instance makes and keeps its own registration token.
package com.google.firebase.messaging;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Process-wide messaging instance. {@link #getToken()} answers with the current token, making a new
 * random one when there is none; {@link #deleteToken()} drops it, so the next request makes another.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging sInstance;

    private String mToken;

    private FirebaseMessaging() {
    }

    @NonNull
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    @NonNull
    public synchronized Task<String> getToken() {
        if (mToken == null) {
            mToken = UUID.randomUUID().toString().replace("-", "");
        }
        // The task is already complete when returned in this stub; the real FirebaseMessaging
        // completes it only after reaching the push service.
        return Tasks.forResult(mToken);
    }

    @NonNull
    public synchronized Task<Void> deleteToken() {
        mToken = null;
        return Tasks.forResult(null);
    }
}
