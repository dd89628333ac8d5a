// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, written for this project: no
// push service is reachable here, so nothing starts the service on its own; whoever delivers a
// token or a message (a test, as Firebase would) calls the two callbacks on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.NonNull;

/**
 * Base of the app's messaging service, declared in its manifest with the
 * com.google.firebase.MESSAGING_EVENT intent filter. Both callbacks do nothing unless overridden.
 */
public class FirebaseMessagingService extends Service {

    /**
     * Called with each message received.
     */
    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    /**
     * Called with each new registration token.
     */
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null in this stub; Firebase's own service returns a binder of its own.
        return null;
    }
}
